/*
 * Handles the delete-address response: when intCode is "0", it calls autoRefresh on the picker's
 * list so the list reloads without the removed entry.
 */
package net.fenrevia.q5.activity

import kotlinx.android.synthetic.main.activity_add_sign_temp.*
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.model.BnHttpRspsBase
import net.fenrevia.libroot.rx.BaseObserver

class DeleteAddrCallback(
    loadingView: LoadingView?,
    private val addr: DialogPickAddr
) : BaseObserver<BnHttpRspsBase<String>>(
    loadingView
) {
    override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
        // For any other code, the list is left as it is.
        if (bnRsps.intCode == "0") {
            addr.srlRefreshLoadmore.autoRefresh()
        }
    }

}
