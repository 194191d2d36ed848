package net.fenrevia.q5.activity;

import d.a.p.a_2;
import d.a.p.b_2;

public abstract class BaseActivity extends BaseActivity2 {
    private a_2 disposables = new a_2();

    protected void addDisposable(b_2 disposable) {
        if (null != this.disposables && null != disposable) {
            this.disposables.c(disposable);
        }
    }

    @Override
    protected void onDestroy() {
        if (null != disposables) {
            disposables.d();
            disposables = null;
        }
        super.onDestroy();
    }
}
