/*
 * On a successful order-detail request, stores the result on the DialogFeeChange first and then
 * calls loadFeeBean, so that call runs with the new detail already set.
 */
package net.fenrevia.q5.activity

import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.q5.model.resp.BnOrderDetail

class FeeChangeOrderDetailCallback internal constructor(loadingView: LoadingView?, private val dialog: DialogFeeChange) : BaseObserver<BnOrderDetail>(loadingView) {
    override fun onSuccess(bnRsps: BnOrderDetail) {
        dialog.orderDetail = bnRsps
        dialog.loadFeeBean()
    }
}
