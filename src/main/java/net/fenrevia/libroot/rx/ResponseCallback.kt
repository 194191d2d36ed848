package net.fenrevia.libroot.rx

import net.fenrevia.libroot.callback.LoadingView

/**
 * A [BaseObserver] whose callers take the value in [deliverZips].
 */
abstract class ResponseCallback<T>(view: LoadingView?) : BaseObserver<T>(view) {

    final override fun onSuccess(t: T) {
        deliverZips(t)
    }

    abstract fun deliverZips(t: T)
}
