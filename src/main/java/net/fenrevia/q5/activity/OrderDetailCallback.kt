/*
 * On success stores the response in the dialog's orderDetail for later use; no view is changed
 * here.
 */
package net.fenrevia.q5.activity

import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.q5.model.resp.BnOrderDetail

class OrderDetailCallback(loadingView: LoadingView?, internal val add: DialogFeeAdd) :
  BaseObserver<BnOrderDetail>(loadingView) {
  override fun onSuccess(bnRsps: BnOrderDetail) {
    add.orderDetail = bnRsps
  }
}
