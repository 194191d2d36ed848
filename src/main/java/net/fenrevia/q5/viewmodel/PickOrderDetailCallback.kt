/*
 * Receives the pick order parsed for PickOrderViewModel3.loadPickOrderDetail and posts it
 * unchanged to orderDetail.
 */
package net.fenrevia.q5.viewmodel

import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.q5.model.resp.BnPickOrderDetailResp

class PickOrderDetailCallback(
    view: LoadingView,
    private val viewModel: PickOrderViewModel3
) : BaseObserver<BnPickOrderDetailResp>(view) {

    override fun onSuccess(bnRsps: BnPickOrderDetailResp) {
        viewModel.orderDetail.setValue(bnRsps)
    }
}
