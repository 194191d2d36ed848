package net.fenrevia.q5.activity;

import androidx.lifecycle.w;

import d.a.p.a_2;
import d.a.p.b_2;

public abstract class BaseViewModel<T extends RequestCallback> extends w {
    protected T view;
    private a_2 disposables = new a_2();

    @Override
    protected void d() {
        view = null;
        if (null != disposables) {
            disposables.d();
            disposables = null;
        }
    }

    protected void attachView(T view) {
        this.view = view;
    }

    protected void addDisposable(b_2 disposable) {
        if (null != this.disposables && null != disposable) {
            this.disposables.c(disposable);
        }
    }
}
