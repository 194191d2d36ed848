/*
 * Publishes the account money list from VipAccountViewModel.loadWaitMoney to its waitMoneyList
 * LiveData.
 */
package net.fenrevia.q5.viewmodel

import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.LoadingObserver
import net.fenrevia.q5.model.resp.BnVipManWaitMoney

class VipWaitMoneyObserver(view: LoadingView?, private val viewModel: VipAccountViewModel) :
    LoadingObserver<List<BnVipManWaitMoney>>(view) {
    override fun onNext(bnRsps: List<BnVipManWaitMoney>) {
        // Every emission, empty or not, replaces the previous list.
        viewModel.waitMoneyList.value = bnRsps
    }
}
