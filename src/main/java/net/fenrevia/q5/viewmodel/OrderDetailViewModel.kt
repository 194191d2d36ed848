/*
 * Loads one order's detail by id with a GET and publishes the parsed BnOrderDetail to orderDetail.
 */
package net.fenrevia.q5.viewmodel

import androidx.lifecycle.MutableLiveData
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.ResponseCallback
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.q5.model.resp.BnOrderDetail

class OrderDetailViewModel : BaseViewModel<LoadingView>() {

    val orderDetail = MutableLiveData<BnOrderDetail>()

    fun loadOrderDetail(orderId: Int) {
        val pram = hashMapOf<String, Any>()
        // The id goes into the path and the query map stays empty; if getJson returns null nothing
        // is subscribed and orderDetail keeps its old value.
        val observable = ApiClient.getInstance().getJson("/ord/order/$orderId/info", pram)

        observable?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.parseObject(BnOrderDetail::class.java))
            ?.subscribeWith(OrderDetailCallback(view, this))
            ?.let { addDisposable(it) }
    }

    class OrderDetailCallback(view: LoadingView, private val vm: OrderDetailViewModel) : ResponseCallback<BnOrderDetail>(view) {
        override fun deliverZips(bnRsps: BnOrderDetail) {
            // postValue lets the callback run on any thread, and observers receive the value on
            // the main thread.
            vm.orderDetail.postValue(bnRsps)
        }
    }
}
