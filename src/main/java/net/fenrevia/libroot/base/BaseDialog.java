package net.fenrevia.libroot.base;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import d.a.p.a_2;

import net.fenrevia.libroot.R;

public abstract class BaseDialog extends AppCompatDialog {

    private a_2 compositeDisposable = new a_2();

    protected BaseDialog(@NonNull Context context) {
        super(context, R.style.LibRootDialogBaseStyle);
        setContentView(getLayoutId());
        Window window = getWindow();
        if(window != null){
            window.setWindowAnimations(R.style.LibRootDialogAnimScale);
        }
    }

    protected abstract int getLayoutId();

    @Override
    public void dismiss() {
        if (null != compositeDisposable) {
            compositeDisposable.d();
            compositeDisposable = null;
        }
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * 初始化
     */
    protected void initViews() {

    }
}
