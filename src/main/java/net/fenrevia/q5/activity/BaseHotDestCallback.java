/*
 * Observer base for requests. Subclasses implement handleResult, and every item or error ends with
 * the attached RequestCallback's onFinish. An exception thrown by handleResult goes to onError,
 * which shows and logs the error message. If the throwable is null or has no message, a generic
 * failure string is used instead.
 */
package net.fenrevia.q5.activity;

import android.text.TextUtils;

import io.reactivex.observers.DisposableObserver;
import net.fenrevia.libroot.util.LogUtil;
import net.fenrevia.libroot.util.ViewUtils;
import net.fenrevia.q5.R;

public abstract class BaseHotDestCallback<T> extends DisposableObserver<T> {
    public abstract void handleResult(T t);

    private RequestCallback view;

    public BaseHotDestCallback(RequestCallback view) {
        this.view = view;
    }

    @Override
    public void onNext(T t) {
        try {
            handleResult(t);
            // onComplete runs after every successful item, so onFinish can fire more than once for
            // a multi-item stream, and again when the stream itself completes.
            onComplete();
        } catch (Exception e) {
            onError(e);
        }
    }

    @Override
    public void onComplete() {
        // 请求完成后通知view结束
        if (null != view) {
            view.onFinish();
        }
    }

    @Override
    public void onError(Throwable throwable) {
        // 请求失败后同样通知view结束，再提示并记录错误信息
        if (null != view) {
            view.onFinish();
        }
        String message = "";
        if (null != throwable && !TextUtils.isEmpty(throwable.getMessage())) {
            message = throwable.getMessage();
            if (TextUtils.isEmpty(message)) {
                message = "";
            }
            ViewUtils.showToast(message);
            LogUtil.d(message);
        } else {
            message = ViewUtils.getString(R.string.err_action_failed);
            if (TextUtils.isEmpty(message)) {
                message = "";
            }
            ViewUtils.showToast(message);
            LogUtil.d(message);
        }
    }
}
