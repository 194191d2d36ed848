package net.fenrevia.q5.activity

import android.app.Activity
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.http.HttpObserver
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.libroot.model.BnHttpRspsBase

class SaveCallback(loadingView: LoadingView?, internal val add: DialogFeeAdd) :
  HttpObserver<BnHttpRspsBase<String>>(loadingView) {

  override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
    if ("0" == bnRsps.intCode) {
      ViewUtils.toast("新增费用成功")
      add.setResult(Activity.RESULT_OK)
      add.finish()
    } else {
      ViewUtils.toast(bnRsps.strMsg)
    }
  }
}
