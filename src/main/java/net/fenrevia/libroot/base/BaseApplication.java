/*
 * Application base that pins the app's font scale at 1, as BaseActivity does, and starts the
 * shared utilities on launch: the cache and view helpers, ZXingLibrary's display setup, then
 * ARouter. When LogUtil reports debug mode, ARouter's log and debug modes are switched on before
 * it starts.
 */
package net.fenrevia.libroot.base;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.alibaba.android.arouter.launcher.ARouter;

import androidx.multidex.MultiDexApplication;

import net.fenrevia.libroot.util.CacheManager;
import net.fenrevia.libroot.util.LogUtil;
import net.fenrevia.libroot.util.ViewUtils;

public abstract class BaseApplication extends MultiDexApplication {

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
        CacheManager.init(this);
        ViewUtils.init(this);
        com.uuzuche.lib_zxing.activity.ZXingLibrary.initDisplayOpinion(this);
        // openLog and openDebug have to come before ARouter.init to take effect.
        if (LogUtil.isDebug()) {
            ARouter.openLog();
            ARouter.openDebug();
        }
        ARouter.init(this);
    }

    @Override
    public void onTerminate() {
        ARouter.getInstance().destroy();
        super.onTerminate();
    }
}
