/*
 * Gives activities a shared CompositeDisposable. addDisposable collects subscriptions, and
 * onDestroy disposes them all before the superclass teardown; after that, new additions are
 * silently ignored.
 */
package net.fenrevia.q5.activity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BaseActivity extends BaseActivity2 {
    private CompositeDisposable disposables = new CompositeDisposable();

    protected void addDisposable(Disposable disposable) {
        if (null != this.disposables && null != disposable) {
            this.disposables.add(disposable);
        }
    }

    @Override
    protected void onDestroy() {
        if (null != disposables) {
            disposables.dispose();
            disposables = null;
        }
        super.onDestroy();
    }
}
