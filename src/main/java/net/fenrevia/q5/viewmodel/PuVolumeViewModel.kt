/*
 * Sends one large-order pickup measurement and publishes the result. submitPuVolume copies its
 * seven arguments into a parameter map under matching keys, posts it, parses the reply as
 * BnGoodsInBean and lets PuVolumeObserver write either puResult on success or the exception
 * message to errorMessage on failure.
 */
package net.fenrevia.q5.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.q5.model.resp.BnGoodsInBean

class PuVolumeViewModel : BaseViewModel<LoadingView>() {

    val puResult = MutableLiveData<BnGoodsInBean>()
    val errorMessage = MutableLiveData<String>()

    fun submitPuVolume(
        scanNo: String,
        actual: Double,
        length: Double,
        width: Double,
        height: Double,
        selectType: String,
        puType: String
    ) {
        val params = HashMap<String, Any>()
        params["scanNo"] = scanNo
        params["actual"] = actual
        params["length"] = length
        params["width"] = width
        params["height"] = height
        params["selectType"] = selectType
        params["puType"] = puType
        
        // The map is the request body; the Double values go out as numbers with no range or sign
        // check here.
        val api = ApiClient.getInstance().postJson("/ops/pubill/order/large/pu", params)
        api?.let {
            // Null instead of view, so no LoadingView accompanies this request.
            val observer = PuVolumeObserver(null, this)
            it
                .compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseObject(BnGoodsInBean::class.java))
                .subscribeWith(observer)
            addDisposable(observer)
        }
    }

    class PuVolumeObserver(loadView: LoadingView?, private val viewModel: PuVolumeViewModel) : BaseObserver<BnGoodsInBean>(loadView) {
        @SuppressLint("NotifyDataSetChanged")
        override fun onSuccess(bnRsps: BnGoodsInBean) {
            viewModel.puResult.setValue(bnRsps)
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            // Runs after the base handling; a null message is passed on as is.
            viewModel.errorMessage.setValue(e?.message)
        }
    }
}
