package net.fenrevia.libroot.rx

import net.fenrevia.libroot.callback.LoadingView

/**
 * The observer of an HTTP call: [onSuccess] gets the value (the parsed envelope or bean); the loading view is
 * hidden at the end and errors are shown in its dialog (see [LoadingObserver]).
 */
abstract class BaseObserver<T>(view: LoadingView?) : LoadingObserver<T>(view) {

    /**
     * If onSuccess throws, the stream is disposed and the error goes to onError. This hides the
     * loading view and shows the message.
     */
    override fun onNext(t: T) {
        try {
            onSuccess(t)
        } catch (e: Exception) {
            dispose()
            onError(e)
        }
    }

    abstract fun onSuccess(t: T)
}
