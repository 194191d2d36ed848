package net.fenrevia.libroot.rx;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.net.SocketTimeoutException;

import io.reactivex.observers.DisposableObserver;
import retrofit2.HttpException;

import net.fenrevia.libroot.callback.LoadingView;

/**
 * An observer bound to a {@link LoadingView}: when the request ends it hides the loading view, and on failure
 * it shows the error in the view's dialog. Subclasses take the value in {@link #onNext}.
 * It is a Disposable, to be handed to addDisposable.
 */
public abstract class LoadingObserver<T> extends DisposableObserver<T> {

    private static final String TAG = "LoadingObserver";

    @Nullable
    private LoadingView view;

    public LoadingObserver(@Nullable LoadingView view) {
        this.view = view;
    }

    @Override
    public void onError(@Nullable Throwable e) {
        Log.w(TAG, "request failed", e);
        // The view is cleared before it is used, so hideLoading runs at most once per observer and
        // the view is not held after the stream ends.
        LoadingView loadingView = view;
        view = null;
        if (null != loadingView) {
            loadingView.hideLoading();
            loadingView.showDialog(messageOf(e));
        }
    }

    @Override
    public void onComplete() {
        LoadingView loadingView = view;
        view = null;
        if (null != loadingView) {
            loadingView.hideLoading();
        }
    }

    /**
     * SocketTimeoutException is an IOException, so it must be checked before the IOException case
     * or timeouts would show the generic network message.
     */
    private static String messageOf(@Nullable Throwable e) {
        if (e instanceof SocketTimeoutException) {
            return "网络连接超时，请稍后重试";
        }
        if (e instanceof HttpException) {
            return "服务器错误（" + ((HttpException) e).code() + "）";
        }
        if (e instanceof IOException) {
            return "网络连接失败，请检查网络";
        }
        String msg = null == e ? null : e.getMessage();
        // When there is no throwable or no message, the generic text is shown.
        return TextUtils.isEmpty(msg) ? "请求失败" : msg;
    }
}
