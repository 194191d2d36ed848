/*
 * Backs a product-quote screen with LiveData for destination details, a company system parameter,
 * the agent call table and sale-cost quotes. Each load method sends one request through ApiClient,
 * composes ioToMain with either a parse transformer or toBaseResponse, subscribes a nested
 * observer and registers it with addDisposable. Observers pass results to handler methods or set
 * the LiveData directly. The four requests share no state and may be issued in any order.
 */
package net.fenrevia.q5.viewmodel

import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSON
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.model.BnHttpRspsBase
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.q5.model.pram.BnProQueryPram
import net.fenrevia.q5.model.resp.BnDaili
import net.fenrevia.q5.model.resp.BnDestFBA
import net.fenrevia.q5.model.resp.BnProductQueryResp

class ProductQueryViewModel3 : BaseViewModel<LoadingView>() {

    val productQueries = MutableLiveData<List<BnProductQueryResp>>()
    val message = MutableLiveData<String?>()
    val agents = MutableLiveData<List<BnDaili>>()
    val destFba = MutableLiveData<BnDestFBA>()
    val paramValue = MutableLiveData<String>()

    fun loadDestFba() {
        val params = HashMap<String, Any>()
        // The path fixes the segment 0, and the reply is parsed as a single BnDestFBA object
        // rather than a list.
        val api = ApiClient.getInstance().getJson("/prd/productLarge/guest/0/noisolate/details", params)
        api?.let {
            val observer = DestFbaObserver(view, this, it)
            it
                .compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseObject(BnDestFBA::class.java))
                .subscribe(observer)
            addDisposable(observer)
        }
    }

    fun loadProductParam() {
        val params = HashMap<String, Any>()
        // Only one code is requested, and ProductParamObserver looks up the same key in the reply,
        // so the two strings must stay equal.
        params["codes"] = "PARAM_PRD_PRODUCT_002"
        val api = ApiClient.getInstance().getJson("/cfg/system/param/company/codes", params)
        api?.let {
            // Null instead of view: this request runs without a LoadingView.
            val observer = ProductParamObserver(null, this, it)
            it
                .compose(RxTransformers.ioToMain())
                .compose(RxTransformers.toBaseResponse())
                .subscribe(observer)
            addDisposable(observer)
        }
    }

    fun loadAgents() {
        val params = HashMap<String, Any>()
        val api = ApiClient.getInstance().getJson("/prd/agent/calltable", params)
        api?.let {
            val observer = AgentListObserver(view, this, it)
            it
                .compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseList(BnDaili::class.java))
                .subscribe(observer)
            addDisposable(observer)
        }
    }

    fun queryProductCost(pram: BnProQueryPram) {
        val api = ApiClient.getInstance().postJson("/prd/quote/v2/channel/saleCost", pram)
        api?.let {
            val observer = ProductListObserver(view, this)
            it
                .compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseList(BnProductQueryResp::class.java))
                .subscribe(observer)
            addDisposable(observer)
        }
    }

    class ProductListObserver(loadView: LoadingView?, private val viewModel: ProductQueryViewModel3) : BaseObserver<Any>(loadView) {
        override fun onSuccess(bnRsps: Any) {
            viewModel.handleProductQueries(bnRsps as List<BnProductQueryResp>)
        }

        override fun onError(e: Throwable) {
            super.onError(e)
        }
    }

    /**
     * Public, unlike the other handlers, so code outside the class can also publish a quote list.
     */
    fun handleProductQueries(bnRsps: List<BnProductQueryResp>) {
        productQueries.setValue(bnRsps)
    }

    class DestFbaObserver(loadView: LoadingView?, private val viewModel: ProductQueryViewModel3, disposable: Any?) : BaseObserver<BnDestFBA>(loadView) {
        override fun onSuccess(lsBnRsps: BnDestFBA) {
            viewModel.handleLoadDestFba(lsBnRsps)
        }
    }

    private fun handleLoadDestFba(lsBnRsps: BnDestFBA) {
        destFba.setValue(lsBnRsps)
    }

    class AgentListObserver(loadView: LoadingView?, private val viewModel: ProductQueryViewModel3, disposable: Any?) : BaseObserver<Any>(loadView) {
        override fun onSuccess(bnRsps: Any) {
            viewModel.handleAgents(bnRsps as List<BnDaili>)
        }
    }

    private fun handleAgents(lsBnRsps: List<BnDaili>) {
        agents.setValue(lsBnRsps)
    }

    class ProductParamObserver(loadView: LoadingView?, private val viewModel: ProductQueryViewModel3, disposable: Any?) : BaseObserver<BnHttpRspsBase<String>>(loadView) {
        override fun onSuccess(lsBnRsps: BnHttpRspsBase<String>) {
            // The body is a JSON object mapping parameter codes to their values
            val objBody = lsBnRsps.objBody as String
            val bnRsps: HashMap<*, *> = JSON.parseObject(objBody, HashMap::class.java)
            // For a body {"PARAM_PRD_PRODUCT_002":"1"} paramValue becomes "1"; for {} or a null
            // value it becomes "", so observers always receive a String. A non-string value makes
            // the cast on the next line throw.
            if (bnRsps["PARAM_PRD_PRODUCT_002"] != null) {
                viewModel.paramValue.setValue(bnRsps["PARAM_PRD_PRODUCT_002"] as String)
            } else {
                viewModel.paramValue.setValue("")
            }
        }
    }
}
