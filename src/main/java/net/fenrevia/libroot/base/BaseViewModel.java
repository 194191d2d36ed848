package net.fenrevia.libroot.base;

import androidx.lifecycle.ViewModel;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import net.fenrevia.libroot.callback.LoadingView;

/**
 * View model base that holds a screen typed as LoadingView and an RxJava CompositeDisposable;
 * onCleared drops the screen reference and disposes every subscription added through
 * addDisposable.
 */
public abstract class BaseViewModel<T extends LoadingView> extends ViewModel {

    protected T view;

    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    protected void onCleared() {
        this.view = null;
        if (null != compositeDisposable) {
            compositeDisposable.dispose();
            // From here on, addDisposable ignores new subscriptions.
            compositeDisposable = null;
        }
    }

    /**
     * 装载视图
     */
    protected void setView(T view) {
        this.view = view;
    }

    protected void addDisposable(Disposable disposable) {
        // Null subscriptions are skipped.
        if (null != compositeDisposable && null != disposable) {
            compositeDisposable.add(disposable);
        }
    }

}
