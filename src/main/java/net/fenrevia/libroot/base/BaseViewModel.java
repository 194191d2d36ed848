package net.fenrevia.libroot.base;

import androidx.lifecycle.ViewModel;

import d.a.p.a_2;
import d.a.p.b_2;

import net.fenrevia.libroot.callback.LoadingView;

public abstract class BaseViewModel<T extends LoadingView> extends ViewModel {

    protected T view;

    private a_2 compositeDisposable = new a_2();

    @Override
    protected void onCleared() {
        this.view = null;
        if (null != compositeDisposable) {
            compositeDisposable.d();
            compositeDisposable = null;
        }
    }

    /**
     * 装载视图
     */
    protected void setView(T view) {
        this.view = view;
    }

    protected void addDisposable(b_2 disposable) {
        if (null != compositeDisposable && null != disposable) {
            compositeDisposable.c(disposable);
        }
    }

}
