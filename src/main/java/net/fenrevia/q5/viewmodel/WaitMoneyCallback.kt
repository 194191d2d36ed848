/*
 * Receives the account list parsed for MemberArrearsViewModel.loadWaitMoney and posts it to
 * waitMoneyList through onWaitMoneyLoaded.
 */
package net.fenrevia.q5.viewmodel

import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.q5.model.resp.BnVipManWaitMoney

/**
 * 加载待打款列表
 */
class WaitMoneyCallback(
    view: LoadingView,
    private val viewModel: MemberArrearsViewModel
) : BaseObserver<List<BnVipManWaitMoney>>(view) {

    override fun onSuccess(bnRsps: List<BnVipManWaitMoney>) { onWaitMoneyLoaded(bnRsps) }

    private fun onWaitMoneyLoaded(bnRsps: List<BnVipManWaitMoney>) {
        viewModel.waitMoneyList.setValue(bnRsps)
    }
}
