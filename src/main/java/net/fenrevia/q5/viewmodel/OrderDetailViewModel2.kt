/*
 * Drives an order detail screen with three independent requests. Each request is subscribed by its
 * own private BaseObserver subclass, which writes into one of the LiveData fields:
 * checkOnlyCompany feeds onlyCompanyResult or orderErrorMsg, loadOrderTrack feeds orderTrack, and
 * loadStatusList feeds statusList. The calls share no state apart from those fields, and each
 * subscription is passed to addDisposable.
 */
package net.fenrevia.q5.viewmodel

import androidx.lifecycle.MutableLiveData
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.libroot.model.BnHttpRspsBase
import net.fenrevia.q5.model.resp.BnOrderDetailStatus
import net.fenrevia.q5.model.resp.BnOrderDetailStatusList
import net.fenrevia.q5.model.resp.BnOrderDetailTrack
import java.util.HashMap

/**
 * 描述：订单详情界面 model
 **/
class OrderDetailViewModel2 : BaseViewModel<LoadingView>() {
    val orderTrack: MutableLiveData<BnOrderDetailTrack> = MutableLiveData()
    val statusList: MutableLiveData<MutableList<BnOrderDetailStatus>> = MutableLiveData()
    /**
     * An empty string is posted here as the signal that the company check succeeded, so the text
     * itself carries no data.
     */
    val onlyCompanyResult: MutableLiveData<String?> = MutableLiveData()
    /**
     * Receives the server's strMsg when the company check returns any code other than "0".
     */
    val orderErrorMsg: MutableLiveData<String> = MutableLiveData()

    fun checkOnlyCompany(orderId: Int) {
        val paramsMap = HashMap<String, Any>()
        // The order id goes in the path and the params map stays empty, so 7 gives
        // "/ord/orderPod/7/isonlycompany".
        val requestObx = ApiClient.getInstance().getJson("/ord/orderPod/"+orderId+"/isonlycompany", paramsMap)
        requestObx?.let {
            it.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.toBaseResponse())
                .subscribeWith(OnlyCompanyCallback(view, this))
                . run {
                    addDisposable(this)
                }
        }
    }

    private class OnlyCompanyCallback(loadingView: LoadingView, private val viewModel: OrderDetailViewModel2)
        : BaseObserver<BnHttpRspsBase<String?>>(loadingView){

        override fun onSuccess(bnRsps: BnHttpRspsBase<String?>) {
            // The code is compared as a string, so only the exact text "0" counts as success, and
            // the response body is ignored in both branches.
            if(bnRsps.intCode == "0"){
                viewModel.onlyCompanyResult.value = ""
            }else{
                viewModel.orderErrorMsg.value = bnRsps.strMsg
            }
        }

}

    fun loadOrderTrack(orderId: Int) {
        val paramsMap = HashMap<String, Any>()
        paramsMap["orderId"] = orderId
        // isMain is always sent as true, so this call only ever asks for the main order line.
        paramsMap["isMain"] = true
        val requestObx = ApiClient.getInstance().postJson("/ord/order/line/pod", paramsMap)
        requestObx?.let {
            it.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseList(BnOrderDetailTrack::class.java))
                .subscribeWith(OrderTrackCallback(view, this))
                .run { addDisposable(this) }
        }
    }

    private class OrderTrackCallback(loadingView: LoadingView, private val viewModel: OrderDetailViewModel2)
        :BaseObserver<MutableList<BnOrderDetailTrack>>(loadingView) {
        override fun onSuccess(bnRsps: MutableList<BnOrderDetailTrack>) {
            // An empty list leaves orderTrack unchanged; from a non-empty list only the first
            // element is published, and later entries are dropped.
            if (bnRsps.isNotEmpty()) {
                viewModel.orderTrack.value = bnRsps[0]
            }
        }
    }

    /**
     * 获取订单状态列表
     */
    fun loadStatusList() {
        val paramsMap = HashMap<String, Any>()
        val requestObx = ApiClient.getInstance().getJson("/ord/pod/status/list", paramsMap)
        requestObx?.let {
            it.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseObject(BnOrderDetailStatusList::class.java))
                .subscribeWith(StatusListCallback(view, this))
                . run {
                    addDisposable(this)
                }
        }
    }

    private class StatusListCallback(loadingView: LoadingView, private val viewModel: OrderDetailViewModel2)
        : BaseObserver<BnOrderDetailStatusList>(loadingView){

        override fun onSuccess(bnRsps: BnOrderDetailStatusList) {
            // An empty list is not published, so observers keep whatever status list they received
            // before.
            if (bnRsps.list.isNotEmpty()) {
                viewModel.statusList.value = bnRsps.list
            }
        }

    }
}
