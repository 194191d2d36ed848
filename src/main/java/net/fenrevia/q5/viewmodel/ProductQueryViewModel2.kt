/*
 * Provides the TransCang list and computed sale quotes for a product query screen, the same two
 * requests that ProductDetailViewModel2 makes. Each load method gets an observable from ApiClient,
 * parses the reply into a list and subscribes a nested callback. The callback writes one
 * MutableLiveData and is registered with addDisposable. The two loads are independent.
 */
package net.fenrevia.q5.viewmodel

import androidx.lifecycle.MutableLiveData
import io.reactivex.Observable
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.q5.model.pram.BnProQueryPram
import net.fenrevia.q5.model.resp.BnProductQueryResp
import net.fenrevia.q5.model.resp.BnTransCang

class ProductQueryViewModel2 : BaseViewModel<LoadingView>() {
    private val productList = MutableLiveData<List<BnProductQueryResp>>()
    private val transCangList = MutableLiveData<List<BnTransCang>>()
    fun getTransCangList(): MutableLiveData<List<BnTransCang>> {
        return transCangList
    }

    fun getProductList(): MutableLiveData<List<BnProductQueryResp>> {
        return productList
    }

    class TransCangCallback(
        loadingView: LoadingView?,
        private val viewModel: ProductQueryViewModel2,
        observable: Observable<*>
    ) : BaseObserver<List<BnTransCang>>(
        loadingView
    ) {
        /**
         * Each result replaces the whole list; the observable constructor argument is not read.
         */
        override fun onSuccess(lsBnRsps: List<BnTransCang>) {
            viewModel.transCangList.value = lsBnRsps
        }
    }

    fun loadTransCangs() {
        val par1 = HashMap<String, Any>()
        // Restricts the TransCang query with isusing set to "Y".
        par1["isusing"] = "Y"
        val observable = ApiClient.getInstance().getJson("/org/stat/calltable", par1)
        if (observable != null) {
            val map = observable.compose(RxTransformers.ioToMain()).compose(RxTransformers.parseList(BnTransCang::class.java))
            // Passes null as the loading view, while queryProductSale passes view.
            val callback = TransCangCallback(null, this, observable)
            map.subscribe(callback)
            addDisposable(callback)
        }
    }
    class ProductQueryCallback(loadingView: LoadingView?, private val viewModel: ProductQueryViewModel2) :
        BaseObserver<List<BnProductQueryResp>>(loadingView) {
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

    // 获取计算的产品价格信息
    fun queryProductSale(pram: BnProQueryPram) {
        val observable = ApiClient.getInstance().postJson("/prd/quote/v2/saleCost", pram)
        // When ApiClient returns null, no query is sent and productList keeps its previous value.
        if (observable != null) {
            val map = observable.compose(RxTransformers.ioToMain()).compose(RxTransformers.parseList(BnProductQueryResp::class.java))
            val callback = ProductQueryCallback(view, this)
            // subscribe with an Observer returns nothing, so the callback itself is registered for
            // disposal.
            map.subscribe(callback)
            addDisposable(callback)
        }
    }
}
