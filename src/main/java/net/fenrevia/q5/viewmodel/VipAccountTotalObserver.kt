/*
 * Publishes the summary object parsed by loadArrears to VipAccountViewModel's accountTotal
 * LiveData.
 */
package net.fenrevia.q5.viewmodel

import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.LoadingObserver
import net.fenrevia.q5.model.resp.BnVipManAccTotal

class VipAccountTotalObserver(view: LoadingView?, private val viewModel: VipAccountViewModel) :
    LoadingObserver<BnVipManAccTotal>(view) {
    override fun onNext(bnRsps: BnVipManAccTotal) {
        // Each new page's result replaces the previous value. Nothing is merged.
        viewModel.accountTotal.value = bnRsps
    }
}
