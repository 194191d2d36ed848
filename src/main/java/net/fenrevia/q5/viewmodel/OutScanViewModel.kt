/*
 * Submits an outbound scan and sends a bill, reporting back through three LiveData fields.
 * submitOutScan posts the scan form and publishes the parsed BnGoodsInBean in scanResult, or the
 * exception message in errorMessage. sendOrder issues a PUT for one bill id and reads the base
 * response, routing it to successMessage or errorMessage by its code. errorMessage is shared, so a
 * view watching it sees failures from both calls.
 */
package net.fenrevia.q5.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.model.BnHttpRspsBase
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.q5.model.pram.BnGoodsOutScanPram
import net.fenrevia.q5.model.resp.BnGoodsInBean

class OutScanViewModel : BaseViewModel<LoadingView>() {

    val scanResult = MutableLiveData<BnGoodsInBean>()
    val successMessage = MutableLiveData<String?>()
    val errorMessage = MutableLiveData<String?>()

    fun submitOutScan(pram: BnGoodsOutScanPram) {
        val api = ApiClient.getInstance().postJson("/ops/dabill/da", pram)
        api?.let {
            val observer = ScanResultObserver(view, this)
            it
                .compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseObject(BnGoodsInBean::class.java))
                .subscribeWith(observer)
            addDisposable(observer)
        }
    }

    fun sendOrder(id: Int) {
        val params = HashMap<String, Any>()
        // The body is an empty map; the bill id travels only in the path.
        val api = ApiClient.getInstance().putJson("/ops/dabill/$id/send", params)
        api?.let {
            val observer = SendResultObserver(view, this)
            it
                .compose(RxTransformers.ioToMain())
                .compose(RxTransformers.toBaseResponse())
                .subscribeWith(observer)
            addDisposable(observer)
        }
    }

    class ScanResultObserver(loadView: LoadingView?, private val viewModel: OutScanViewModel) : BaseObserver<BnGoodsInBean>(loadView) {
        @SuppressLint("NotifyDataSetChanged")
        override fun onSuccess(bnRsps: BnGoodsInBean) {
            viewModel.scanResult.setValue(bnRsps)
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            // The exception message can be null, so observers of errorMessage must accept a null
            // value.
            viewModel.errorMessage.setValue(e?.message)
        }
    }

    class SendResultObserver(loadView: LoadingView?, private val viewModel: OutScanViewModel) : BaseObserver<BnHttpRspsBase<String>>(loadView) {
        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
            // The code is compared as a string: "0" posts an empty string to successMessage as a
            // bare success signal, and any other code posts the server's strMsg to errorMessage.
            if (bnRsps.intCode == "0") {
                viewModel.successMessage.setValue("")
            } else {
                viewModel.errorMessage.setValue(bnRsps.strMsg)
            }
        }
    }
}
