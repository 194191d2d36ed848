/*
 * Handles the fee-save response. An intCode of "0" shows a success toast, returns RESULT_OK and
 * closes the dialog. Any other code shows the server's strMsg and leaves the dialog open for
 * another try.
 */
package net.fenrevia.q5.activity

import android.app.Activity
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.libroot.model.BnHttpRspsBase

class SaveResultCallback internal constructor(loadingView: LoadingView?, private val dialog: DialogFeeChange) : BaseObserver<BnHttpRspsBase<String>>(loadingView) {
    override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
        if ("0" == bnRsps.intCode) {
            ViewUtils.showToast("新增费用成功")
            dialog.setResult(Activity.RESULT_OK)
            dialog.finish()
        } else ViewUtils.showToast(bnRsps.strMsg)
    }
}
