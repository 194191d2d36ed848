/*
 * Fragment base that collects RxJava subscriptions and disposes them all in onDestroy, before
 * BaseFragment closes its dialogs; it also gives initViews an empty body.
 */
package net.fenrevia.libroot.base;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class DisposableFragment extends BaseFragment {

    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * 添加订阅
     */
    protected void addDisposable(Disposable disposable) {
        // Ignored when the subscription is null or once onDestroy has released the composite.
        if (null != compositeDisposable && null != disposable) {
            compositeDisposable.add(disposable);
        }
    }

    @Override
    public void onDestroy() {
        if (null != compositeDisposable) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initViews() {

    }
}
