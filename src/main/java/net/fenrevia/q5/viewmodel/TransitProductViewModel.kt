/*
 * Backs a transit product screen with two independent loads. loadTransits GETs the in-use station
 * call table into transitList. loadProducts posts a BnProQueryPram to the product quote endpoint
 * and fills productList. Each builds an RxTransformers chain, subscribes an inner callback whose
 * onSuccess writes the LiveData, and registers the callback with addDisposable.
 */
package net.fenrevia.q5.viewmodel

import androidx.lifecycle.MutableLiveData
import io.reactivex.Observable
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.q5.model.pram.BnProQueryPram
import net.fenrevia.q5.model.resp.BnProductQueryResp
import net.fenrevia.q5.model.resp.BnTransCang

class TransitProductViewModel : BaseViewModel<LoadingView>() {
    val productList = MutableLiveData<List<BnProductQueryResp>>()
    val transitList = MutableLiveData<List<BnTransCang>>()

    fun loadTransits() {
        val map: MutableMap<String, Any> = HashMap()
        // The isusing=Y filter is the only parameter sent with the call-table request.
        map["isusing"] = "Y"
        ApiClient.getInstance()
            .getJson("/org/stat/calltable", map)?.let {
                val observable = it.compose(RxTransformers.ioToMain())
                    .compose(RxTransformers.parseList<BnTransCang>(BnTransCang::class.java))
                val callback = TransitListCallback(null, it)
                observable.subscribe(callback)
                addDisposable(callback)
            }
    }

    fun loadProducts(pram: BnProQueryPram) {
        // AgentViewModel.loadProducts posts to the channel endpoint, but this one posts the same
        // parameter type to the product endpoint. If postJson returns null, nothing is subscribed.
        ApiClient.getInstance()
            .postJson("/prd/quote/v2/product", pram)?.let {
                val observable = it.compose(RxTransformers.ioToMain())
                    .compose(RxTransformers.parseList<BnProductQueryResp>(BnProductQueryResp::class.java))
                // The product query passes view as the loading view, while loadTransits passes
                // null.
                val callback = ProductListCallback(view)
                observable.subscribe(callback)
                addDisposable(callback)
            }
    }

    inner class TransitListCallback(loadingView: LoadingView?, observable: Observable<*>?) : BaseObserver<List<BnTransCang>>(loadingView) {
        override fun onSuccess(lsBnRsps: List<BnTransCang>) {
            transitList.setValue(lsBnRsps)
        }
    }

    inner class ProductListCallback(loadingView: LoadingView?) : BaseObserver<List<BnProductQueryResp>>(loadingView) {
        override fun onSuccess(bnRsps: List<BnProductQueryResp>) {
            productList.setValue(bnRsps)
        }

        override fun onError(throwable: Throwable) {
            super.onError(throwable)
        }

    }
}
