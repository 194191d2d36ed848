/*
 * Base dialog that applies the library's dialog style and scale animation, sets the subclass
 * layout in its constructor, and ties RxJava subscriptions to the dialog so they are disposed when
 * it is dismissed. initViews, and through it initView, runs from onCreate after the content view
 * exists.
 */
package net.fenrevia.libroot.base;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import net.fenrevia.libroot.R;

public abstract class BaseDialog extends AppCompatDialog {

    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    protected BaseDialog(@NonNull Context context) {
        super(context, R.style.LibRootDialogBaseStyle);
        // getLayoutId is called while the base constructor runs, before subclass fields are
        // initialized, so it must not depend on them.
        setContentView(getLayoutId());
        Window window = getWindow();
        if(window != null){
            window.setWindowAnimations(R.style.LibRootDialogAnimScale);
        }
    }

    protected abstract int getLayoutId();

    protected void addDisposable(Disposable disposable) {
        if (null != compositeDisposable) {
            compositeDisposable.add(disposable);
        }
    }

    @Override
    public void dismiss() {
        if (null != compositeDisposable) {
            compositeDisposable.dispose();
            // Once this is null, later addDisposable calls are ignored, even if the dialog is
            // shown again.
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
        initView();
    }

    protected void initView() {

    }
}
