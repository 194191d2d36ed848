/*
 * Routes a String-bodied response into PickOrderViewModel3, posting the body to assignResult on
 * success or the message to errorMsg.
 */
package net.fenrevia.q5.viewmodel

import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.model.BnHttpRspsBase
import net.fenrevia.libroot.rx.BaseObserver
class AssignCallback(
    view: LoadingView,
    private val viewModel: PickOrderViewModel3
) : BaseObserver<BnHttpRspsBase<String>>(view) {

    override fun onSuccess(bnBase: BnHttpRspsBase<String>) {
        // Only the exact code string "0" counts as success; any other code goes to errorMsg.
        if (bnBase.intCode == "0") {
            viewModel.assignResult.setValue(bnBase.objBody)
        } else {
            viewModel.errorMsg.setValue(bnBase.strMsg)
        }
    }
}
