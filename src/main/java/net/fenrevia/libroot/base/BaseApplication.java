package net.fenrevia.libroot.base;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.alibaba.android.arouter.launcher.ARouter;

import a.i.b_2;

import net.fenrevia.libroot.utils.LogUtil;
import net.fenrevia.libroot.utils.ViewUtils;

public abstract class BaseApplication extends b_2 {

    /**
     * 关于收到系统字号大小变化的影响APP字号改变的回调
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration conf = res.getConfiguration();
        float defaultScale = 1;
        if (conf.fontScale != defaultScale) {
            conf.fontScale = defaultScale;
            res.updateConfiguration(conf, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ViewUtils.init(this);
        com.uuzuche.lib_zxing.activity.c_2.a(this);
        if (LogUtil.isDebug()) {
            ARouter.j();
            ARouter.i();
        }
        ARouter.init(this);
    }

    @Override
    public void onTerminate() {
        ARouter.d().c();
        super.onTerminate();
    }
}
