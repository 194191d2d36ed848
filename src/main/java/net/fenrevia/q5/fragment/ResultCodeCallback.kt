/*
 * Observer for responses carrying a string payload. It passes the optional loading view to
 * BaseObserver, and onSuccess compares intCode with "0".
 */
package net.fenrevia.q5.fragment

import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.model.BnHttpRspsBase
import net.fenrevia.libroot.rx.BaseObserver
class ResultCodeCallback(loadingView: LoadingView?) : BaseObserver<BnHttpRspsBase<String>>(loadingView) {
    override fun onSuccess(lsBnRsps: BnHttpRspsBase<String>) {
        if (lsBnRsps.intCode == "0") {

        }
    }
}
