/*
 * Holds a view reference and the model's subscriptions. onCleared drops the view and disposes
 * every subscription. After that, addDisposable ignores new ones and view is null, so late
 * callbacks must check it for null.
 */
package net.fenrevia.q5.activity;

import androidx.lifecycle.ViewModel;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BaseViewModel<T extends RequestCallback> extends ViewModel {
    protected T view;
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCleared() {
        view = null;
        if (null != disposables) {
            disposables.dispose();
            disposables = null;
        }
    }

    protected void attachView(T view) {
        this.view = view;
    }

    protected void addDisposable(Disposable disposable) {
        if (null != this.disposables && null != disposable) {
            this.disposables.add(disposable);
        }
    }
}
