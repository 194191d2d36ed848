/*
 * Removes one file from a pkbill task by sending a DELETE to a path built from both ids, then
 * reports the outcome through fileOk or fileError.
 */
package net.fenrevia.q5.viewmodel

import androidx.lifecycle.MutableLiveData
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.ResponseCallback
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.libroot.model.BnHttpRspsBase

class PkbillFileViewModel : BaseViewModel<LoadingView>() {

    val fileOk = MutableLiveData<String>()
    val fileError = MutableLiveData<String>()

    fun loadPkbillFile(taskId: Int,fileId: Int) {
        val pram = hashMapOf<String, Any>()
        // For taskId 7 and fileId 30 the path is /ops/pkbillTask/app/7/file/30; the map carries no
        // parameters.
        val observable = ApiClient.getInstance().deleteJson("/ops/pkbillTask/app/$taskId/file/${fileId}", pram)

        observable?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.ioToMainBase())
            ?.subscribeWith(PkbillFileCallback(view, this))
            ?.let { addDisposable(it) }
    }

    class PkbillFileCallback(view: LoadingView, private val vm: PkbillFileViewModel) :
        ResponseCallback<BnHttpRspsBase<String>>(view) {
        override fun deliverZips(bnRsps: BnHttpRspsBase<String>) {
            // Code "0" posts the fixed text "ok" to fileOk; any other code posts the server's
            // strMsg to fileError.
            when (bnRsps.intCode) {
                "0" -> {
                    vm.fileOk.postValue("ok")
                }

                else -> {
                    vm.fileError.postValue(bnRsps.strMsg)
                }
            }
        }

        /**
         * Only delegates to ResponseCallback.onError; this class adds no error handling of its
         * own.
         */
        override fun onError(e: Throwable) {
            super.onError(e)
        }
    }
}
