/*
 * Loads the data behind a product quote screen: destination details, one system parameter value,
 * the TransCang list and computed sale quotes. Each load method builds a parameter map and sends
 * it through ApiClient. It then parses the reply and subscribes a callback that writes one
 * MutableLiveData, and registers that callback with addDisposable. loadProductCode and
 * loadSortType send identical parameter requests but publish the value to productCode and
 * statusText respectively. No method needs another to have run first.
 */
package net.fenrevia.q5.viewmodel

import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSON
import io.reactivex.Observable
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.libroot.model.BnHttpRspsBase
import net.fenrevia.q5.model.pram.BnProQueryPram
import net.fenrevia.q5.model.resp.BnDestFBA
import net.fenrevia.q5.model.resp.BnProductQueryResp
import net.fenrevia.q5.model.resp.BnTransCang

class ProductDetailViewModel2 : BaseViewModel<LoadingView>() {
    private val productList = MutableLiveData<List<BnProductQueryResp>>()
    private val statusText = MutableLiveData<String>()

    private val transCangList = MutableLiveData<List<BnTransCang>>()
    private val destFbaResult = MutableLiveData<BnDestFBA>() // 目的港回调
    private val productCode = MutableLiveData<String>()

    fun getProductCode(): MutableLiveData<String> {
        return productCode
    }


    fun getProductList(): MutableLiveData<List<BnProductQueryResp>> {
        return productList
    }

    fun getDestFbaResult(): MutableLiveData<BnDestFBA> {
        return destFbaResult
    }

    fun getTransCangList(): MutableLiveData<List<BnTransCang>> {
        return transCangList
    }

    fun getStatusText(): MutableLiveData<String> {
        return statusText
    }

    /**
     * Stores the parsed destination object as is; the observable argument is accepted but not
     * read.
     */
    class DestFbaCallback(
        loadingView: LoadingView?,
        private val viewModel: ProductDetailViewModel2,
        observable: Observable<*>
    ) : BaseObserver<BnDestFBA>(loadingView) {
        override fun onSuccess(lsBnRsps: BnDestFBA) {
            viewModel.destFbaResult.value = lsBnRsps
        }

    }


    fun loadDestFba() {
        val par1 = HashMap<String, Any>()
        // Sends an empty parameter map; the path itself carries the fixed 0 segment.
        val observable = ApiClient.getInstance().getJson("/prd/productLarge/guest/0/noisolate/details", par1)
        if (observable != null) {
            val map = observable.compose(RxTransformers.ioToMain()).compose(RxTransformers.parseObject(BnDestFBA::class.java))
            val callback = DestFbaCallback(view, this, observable)
            // subscribe with an Observer returns nothing, so the callback itself is what gets
            // registered for disposal.
            map.subscribe(callback)
            addDisposable(callback)
        }
    }


    // 获取系统参数
    fun loadProductCode() {
        val par = HashMap<String, Any>()
        // Asks only for the PARAM_PRD_PRODUCT_002 code, which the callback then looks up by the
        // same key.
        par["codes"] = "PARAM_PRD_PRODUCT_002"
        val observable = ApiClient.getInstance().getJson("/cfg/system/param/company/codes", par)
        if (observable != null) {
            val map = observable.compose(RxTransformers.ioToMain()).compose(RxTransformers.toBaseResponse())
            val callback = ProductCodeCallback(null, this, observable)
            map.subscribe(callback)
            addDisposable(callback)
        }
    }

    class ProductCodeCallback(
        loadingView: LoadingView?,
        private val viewModel: ProductDetailViewModel2,
        observable: Observable<*>
    ) : BaseObserver<BnHttpRspsBase<String>>(loadingView) {
        override fun onSuccess(lsBnRsps: BnHttpRspsBase<String>) {
            // Requires objBody to be a String holding a JSON object. For example,
            // {"PARAM_PRD_PRODUCT_002":"A"} yields a map whose lookup gives "A", and the key's
            // value must itself be a string for the cast below.
            val psMap = JSON.parseObject(lsBnRsps.objBody as String, HashMap::class.java)
            // A missing key posts an empty string rather than null, so observers always receive a
            // non-null value.
            if (psMap["PARAM_PRD_PRODUCT_002"] != null) {
                viewModel.productCode.value = psMap["PARAM_PRD_PRODUCT_002"] as String
            } else {
                viewModel.productCode.value = ""
            }

        }

    }

    /**
     * Sends the same request as loadProductCode but writes the value to statusText instead of
     * productCode.
     */
    fun loadSortType() {
        val par = HashMap<String, Any>()
        par["codes"] = "PARAM_PRD_PRODUCT_002"
        val observable = ApiClient.getInstance().getJson("/cfg/system/param/company/codes", par)
        if (observable != null) {
            // An anonymous observer with a null loading view; as an inner object it can set
            // statusText directly without a view model reference.
            val callback = object : BaseObserver<BnHttpRspsBase<String>>(null) {
                override fun onSuccess(lsBnRsps: BnHttpRspsBase<String>) {
                    val psMap = JSON.parseObject(lsBnRsps.objBody as String, HashMap::class.java)
                    // Same rule as ProductCodeCallback: the parameter's value if present, else an
                    // empty string.
                    statusText.value = if (psMap["PARAM_PRD_PRODUCT_002"] != null) psMap["PARAM_PRD_PRODUCT_002"] as String else ""
                }
            }
            observable.compose(RxTransformers.ioToMain()).compose(RxTransformers.toBaseResponse()).subscribe(callback)
            addDisposable(callback)
        }
    }

    /**
     * 获取料仓
     */
    fun loadTransCangs() {
        val par1 = HashMap<String, Any>()
        // Restricts the TransCang query with isusing set to "Y".
        par1["isusing"] = "Y"
        val observable = ApiClient.getInstance().getJson("/org/stat/calltable", par1)
        if (observable != null) {
            val map = observable.compose(RxTransformers.ioToMain()).compose(RxTransformers.parseList(BnTransCang::class.java))
            val callback = TransCangListCallback(view, this, observable)
            map.subscribe(callback)
            addDisposable(callback)
        }
    }

    class TransCangListCallback(
        loadingView: LoadingView?,
        private val viewModel: ProductDetailViewModel2,
        observable: Observable<*>
    ) : BaseObserver<List<BnTransCang>>(loadingView) {
        override fun onSuccess(lsBnRsps: List<BnTransCang>) {
            viewModel.transCangList.value = lsBnRsps
        }
    }

    /**
     * 查询商品报价
     */
    fun queryProductSale(pram: BnProQueryPram) {
        // Posts the query parameters and expects a list of quote results.
        val observable = ApiClient.getInstance().postJson("/prd/quote/v2/saleCost", pram)
        if (observable != null) {
            val map = observable.compose(RxTransformers.ioToMain()).compose(RxTransformers.parseList(BnProductQueryResp::class.java))
            val callback = ProductQueryListCallback(view, this)
            map.subscribe(callback)
            addDisposable(callback)
        }
    }

    class ProductQueryListCallback(
        loadingView: LoadingView?,
        private val viewModel: ProductDetailViewModel2
    ) : BaseObserver<List<BnProductQueryResp>>(loadingView) {
        /**
         * Each successful query replaces the whole product list.
         */
        override fun onSuccess(bnRsps: List<BnProductQueryResp>) {
            viewModel.productList.value = bnRsps
        }

        /**
         * Only delegates to the base handling; a failed query leaves productList unchanged.
         */
        override fun onError(e: Throwable) {
            super.onError(e)
        }
    }

}
