package net.fenrevia.q5.activity

import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.http.HttpObserver
import net.fenrevia.q5.model.resp.BnOrderDetail

class OrderDetailCallback(loadingView: LoadingView?, internal val add: DialogFeeAdd) :
  HttpObserver<BnOrderDetail>(loadingView) {
  override fun onSuccess(bnRsps: BnOrderDetail) {
    add.setOrderDetail(bnRsps)
  }
}
