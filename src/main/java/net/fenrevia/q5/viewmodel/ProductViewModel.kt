/*
 * Loads product data: the destination detail, the agent list and a single system parameter. Each
 * load adds an ApiClient request with addDisposable and skips it when the call is null. An inner
 * observer publishes each result into its LiveData field. The parameter request passes no loading
 * view to its observer, while the other two pass view.
 */
package net.fenrevia.q5.viewmodel

import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSON
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.libroot.model.BnHttpRspsBase
import net.fenrevia.q5.model.resp.BnDaili
import net.fenrevia.q5.model.resp.BnDestFBA
import net.fenrevia.q5.model.resp.BnProductQueryResp

class ProductViewModel : BaseViewModel<LoadingView>() {

    val productList = MutableLiveData<List<BnProductQueryResp>>()

    // 产品名称
    val productName = MutableLiveData<String>()

    val agentList = MutableLiveData<List<BnDaili>>()

    val destDetail: MutableLiveData<BnDestFBA> = MutableLiveData()
    val productParam: MutableLiveData<String> = MutableLiveData()

    /**
     * 加载产品详情
     */
    fun loadDestDetail() {
        val params = hashMapOf<String, Any?>()
        // Sends no query parameters. The response is parsed as one BnDestFBA and stored in
        // destDetail.
        val call = ApiClient.getInstance().getJson("/prd/productLarge/guest/0/noisolate/details", params)
        if (call != null) {
            addDisposable(call
                    .compose(RxTransformers.ioToMain())
                    .compose(RxTransformers.parseObject(BnDestFBA::class.java))
                    .subscribeWith(ProductDetailCallback(view)))
        }
    }

    /**
     * 加载参数 PARAM_PRD_PRODUCT_002，不显示加载框
     */
    fun loadProductParam() {
        val params = hashMapOf<String, Any?>()
        // Asks for one parameter code. ProductParamCallback reads the answer from a JSON object
        // keyed by that same code.
        params.put("codes", "PARAM_PRD_PRODUCT_002")
        val call = ApiClient.getInstance().getJson("/cfg/system/param/company/codes", params)
        if (call != null) {
            addDisposable(call
                    .compose(RxTransformers.ioToMain())
                    .compose(RxTransformers.toBaseResponse())
                    .subscribeWith(ProductParamCallback()))
        }
    }

    fun loadAgentList() {
        val params = hashMapOf<String, Any?>()
        val call = ApiClient.getInstance().getJson("/prd/agent/calltable", params)
        if (call != null) {
            addDisposable(call
                    .compose(RxTransformers.ioToMain())
                    .compose(RxTransformers.parseList(BnDaili::class.java))
                    .subscribeWith(AgentListCallback(view)))
        }
    }

    /**
     * Passing null gives BaseObserver no LoadingView, which is how this request avoids a loading
     * dialog.
     */
    inner class ProductParamCallback() : BaseObserver<BnHttpRspsBase<String>>(null) {
        override fun onSuccess(lsBnRsps: BnHttpRspsBase<String>) {
            val str = lsBnRsps.objBody as String
            // Example: the body {"PARAM_PRD_PRODUCT_002":"abc"} sets productParam to "abc". A
            // missing or null key sets it to an empty string. A non-string value fails the String
            // cast below.
            val map = JSON.parseObject(str, HashMap::class.java)
            if (map["PARAM_PRD_PRODUCT_002"] != null) {
                productParam.setValue(map["PARAM_PRD_PRODUCT_002"] as String)
            } else {
                productParam.setValue("")
            }
        }
    }

    inner class ProductDetailCallback(mILoadingView: LoadingView?) : BaseObserver<BnDestFBA>(mILoadingView) {
        override fun onSuccess(bnRsps: BnDestFBA) {
            destDetail.setValue(bnRsps)
        }
    }

    inner class AgentListCallback(mILoadingView: LoadingView?) : BaseObserver<List<BnDaili>>(mILoadingView) {
        override fun onSuccess(bnRsps: List<BnDaili>) {
            agentList.setValue(bnRsps)
        }
    }
}
