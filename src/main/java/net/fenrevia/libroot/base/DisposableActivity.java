/*
 * Activity base that adds an RxJava CompositeDisposable, disposed and released in onDestroy before
 * BaseActivity's own teardown runs.
 */
package net.fenrevia.libroot.base;

import io.reactivex.disposables.CompositeDisposable;

public abstract class DisposableActivity extends BaseActivity {

    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    protected void onDestroy() {
        if(null != compositeDisposable){
            compositeDisposable.dispose();
            compositeDisposable = null;
        }
        super.onDestroy();
    }
}
