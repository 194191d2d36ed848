package net.fenrevia.q5.activity

import android.app.Activity
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.http.ResponseCallback
import net.fenrevia.libroot.utils.ViewUtils
import net.fenrevia.libroot.model.BnHttpRspsBase

class SaveResultCallback internal constructor(loadingView: LoadingView, private val dialog: DialogFeeChange) : ResponseCallback<BnHttpRspsBase<String>>(loadingView) {
    override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
        if ("0" == bnRsps.intCode) {
            ViewUtils.toast("新增费用成功")
            dialog.setResult(Activity.RESULT_OK)
            dialog.finish()
        } else ViewUtils.toast(bnRsps.strMsg)
    }
}
