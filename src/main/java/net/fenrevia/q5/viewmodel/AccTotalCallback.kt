/*
 * Receives the arrears page parsed as BnVipManAccTotal for MemberArrearsViewModel.loadArrears and
 * posts it unchanged to that view model's accTotal LiveData.
 */
package net.fenrevia.q5.viewmodel

import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.q5.model.resp.BnVipManAccTotal

/**
 * 加载欠款明细 分页
 */
class AccTotalCallback(
    view: LoadingView,
    private val viewModel: MemberArrearsViewModel
) : BaseObserver<BnVipManAccTotal>(view) {

    override fun onSuccess(bnRsps: BnVipManAccTotal) {
        viewModel.accTotal.setValue(bnRsps)
    }
}
