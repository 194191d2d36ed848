/*
 * Backs an order screen with four independent requests: a PUT that changes an order's weight, and
 * GETs for the order's piece list, the order detail and a product's info. Each builds a parameter
 * map, composes the ApiClient observable with ioToMain and either a parser or ioToMainBase, and
 * subscribes a callback that posts to one LiveData field. Only the weight update splits its
 * outcome over two fields, arResult and arError, chosen by the response code.
 */
package net.fenrevia.q5.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.ResponseCallback
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.libroot.model.BnHttpRspsBase
import net.fenrevia.q5.model.resp.BnOrderDetail
import net.fenrevia.q5.model.resp.BnOrderResp
import net.fenrevia.q5.model.resp.BnProductGetInfo

class OrderViewModel2 : BaseViewModel<LoadingView>() {
    val orderResp = MutableLiveData<BnOrderResp>()
    val orderDetail = MutableLiveData<BnOrderDetail>()
    val productInfo = MutableLiveData<BnProductGetInfo>()
    val arResult = MutableLiveData<String>()
    val arError = MutableLiveData<String>()

    fun updateOrderWeight(id: Int, weig: Double) {
        // Sends id, the new weight and the fixed modifyFlag "AR" as the PUT body; for example id
        // 12 and weig 3.5 become {id=12, weig=3.5, modifyFlag=AR}.
        val pram = hashMapOf<String, Any>().apply {
            put("id", id)
            put("weig", weig)
            put("modifyFlag", "AR")
        }
        val observable = ApiClient.getInstance().putJson("/ord/order/ar/info", pram)
        observable?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.ioToMainBase())
            ?.subscribeWith(ArWeightCallback(view, this))
            ?.let { addDisposable(it) }
    }

    class ArWeightCallback(view: LoadingView, private val vm: OrderViewModel2) : ResponseCallback<BnHttpRspsBase<String>>(view) {
        override fun deliverZips(bnRsps: BnHttpRspsBase<String>) {
            if (bnRsps.intCode == "0") {
                // Success posts an empty string, so observers of arResult must react to the
                // emission itself rather than to its content.
                vm.arResult.postValue("")
            } else {
                // Any other code, such as "1", forwards the server's strMsg to arError for
                // display.
                vm.arError.postValue(bnRsps.strMsg)
            }
        }
    }

    fun loadNoPageList(orderId: Int) {
        // Requests all pieces of the order at once: noPage "Y" is sent with orderId, and the whole
        // BnOrderResp is posted to orderResp.
        val pram = hashMapOf<String, Any>().apply {
            put("orderId", orderId)
            put("noPage", "Y")
        }
        val observable = ApiClient.getInstance().getJson("/ord/orderPcs/nopage/list", pram)
        observable?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.parseObject(BnOrderResp::class.java))
            ?.subscribeWith(NoPageListCallback(view, this))
            ?.let { addDisposable(it) }
    }

    class NoPageListCallback(view: LoadingView, private val vm: OrderViewModel2) : ResponseCallback<BnOrderResp>(view) {
        @SuppressLint("NotifyDataSetChanged")
        override fun deliverZips(bnRsps: BnOrderResp) {
            vm.orderResp.postValue(bnRsps)
        }
    }

    fun loadOrderDetail(orderId: Int) {
        val pram = hashMapOf<String, Any>()
        val observable = ApiClient.getInstance().getJson("/ord/order/$orderId/info", pram)
        observable?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.parseObject(BnOrderDetail::class.java))
            ?.subscribeWith(OrderInfoCallback(view, this))
            ?.let { addDisposable(it) }
    }

    class OrderInfoCallback(view: LoadingView, private val vm: OrderViewModel2) : ResponseCallback<BnOrderDetail>(view) {
        override fun deliverZips(bnRsps: BnOrderDetail) {
            vm.orderDetail.postValue(bnRsps)
        }
    }

    fun loadProductInfo(productId: Int) {
        val pram = hashMapOf<String, Any>()
        // The product id is part of the path; the empty map adds no query parameters.
        val observable = ApiClient.getInstance().getJson("/prd/product/$productId", pram)
        observable?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.parseObject(BnProductGetInfo::class.java))
            ?.subscribeWith(ProductInfoCallback(view, this))
            ?.let { addDisposable(it) }
    }

    class ProductInfoCallback(view: LoadingView, private val vm: OrderViewModel2) : ResponseCallback<BnProductGetInfo>(view) {
        override fun deliverZips(bnRsps: BnProductGetInfo) {
            vm.productInfo.postValue(bnRsps)
        }
    }
}
