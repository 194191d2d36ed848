/*
 * Publishes the body of a loadTelephone lookup to the view model's telephone LiveData.
 */
package net.fenrevia.q5.viewmodel

import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.LoadingObserver
import net.fenrevia.libroot.model.BnHttpRspsBase

class PickTelephoneObserver(
    view: LoadingView?,
    private val viewModel: PickOrderViewModel4
) : LoadingObserver<BnHttpRspsBase<String>>(view) {
    override fun onNext(bnRsps: BnHttpRspsBase<String>) {
        // Other codes are dropped without touching errorMessage, so observers see no failure
        // signal.
        if (bnRsps.intCode == "0") {
            viewModel.telephone.value = bnRsps.objBody
        }
    }
}
