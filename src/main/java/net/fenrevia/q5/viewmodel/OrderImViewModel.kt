/*
 * Loads order-import data for a scan number, plus per-state counts, and publishes both through
 * LiveData. loadOrderState turns a UI state code into an orderImState filter and fetches a
 * BnDeliveryTotal into deliveryTotal. loadCounts fetches a BnCount list into countList. Both parse
 * through RxTransformers, subscribe an inner callback and register it with addDisposable.
 */
package net.fenrevia.q5.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.q5.model.resp.BnCount
import net.fenrevia.q5.model.resp.BnDeliveryTotal

class OrderImViewModel : BaseViewModel<LoadingView>() {

    val deliveryTotal = MutableLiveData<BnDeliveryTotal>()
    val countList = MutableLiveData<List<BnCount>>()
    val stateText = MutableLiveData<String>()

    fun loadOrderState(scanNo: String, orderImState: String) {
        val map: MutableMap<String, Any> = HashMap()
        map["isApp"] = true
        map["scanNo"] = scanNo
        // State codes map to filters as follows. "0" and any unlisted code send no orderImState
        // key, "1" sends TRANSFERED, "2" sends SIGNED, and "3" sends the key with an empty value.
        // For example, loadOrderState("A1", "2") sends isApp=true, scanNo=A1 and
        // orderImState=SIGNED.
        when (orderImState) {
            "0" -> {} //全部
            "1" -> map["orderImState"] = "TRANSFERED"
            "2" -> map["orderImState"] = "SIGNED"
            "3" -> map["orderImState"] = ""
        }
        ApiClient.getInstance()
            .getJson("/ops/order/im/list", map)?.let {
                val observable = it.compose(RxTransformers.ioToMain())
                    .compose(RxTransformers.parseObject(BnDeliveryTotal::class.java))
                val callback = DeliveryTotalCallback(view)
                // subscribeWith returns the same callback object, which is then registered
                // separately through addDisposable.
                observable.subscribeWith(callback)
                addDisposable(callback)
            }
    }

    fun loadCounts() {
        val map: MutableMap<String, Any> = HashMap()
        ApiClient.getInstance()
            .getJson("/ops/order/im/app/state/count", map)?.let {
                val observable = it.compose(RxTransformers.ioToMain())
                    .compose(RxTransformers.parseList<BnCount>(BnCount::class.java))
                // The count request passes null as the loading view, unlike loadOrderState, which
                // passes view.
                val callback = CountCallback(null)
                observable.subscribeWith(callback)
                addDisposable(callback)
            }
    }

    inner class DeliveryTotalCallback(loadingView: LoadingView?) : BaseObserver<BnDeliveryTotal>(loadingView) {
        override fun onSuccess(bnRsps: BnDeliveryTotal) {
            deliveryTotal.setValue(bnRsps)
        }

        override fun onError(throwable: Throwable) {
            super.onError(throwable)
        }

    }

    inner class CountCallback(loadingView: LoadingView?) : BaseObserver<List<BnCount>>(loadingView) {

        @SuppressLint("NotifyDataSetChanged")
        override fun onSuccess(bnRsps: List<BnCount>) {
            countList.setValue(bnRsps)
        }

    }
}
