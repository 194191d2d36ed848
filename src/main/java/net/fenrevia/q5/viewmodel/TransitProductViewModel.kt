package net.fenrevia.q5.viewmodel

import androidx.lifecycle.p
import d.a.d_2
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.b.ApiClient
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.q5.model.pram.BnProQueryPram
import net.fenrevia.q5.model.resp.BnProductQueryResp
import net.fenrevia.q5.model.resp.BnTransCang

class TransitProductViewModel : BaseViewModel<LoadingView>() {
    val productList = p<List<BnProductQueryResp>>()
    val transitList = p<List<BnTransCang>>()

    fun loadTransits() {
        val map: MutableMap<String, Any> = HashMap()
        map["isusing"] = "Y"
        ApiClient.getInstance()
            .getJson("/org/stat/calltable", map)?.let {
                val observable = it.h(RxTransformers.ioToMain())
                    .h(RxTransformers.parseList<BnTransCang>(BnTransCang::class.java))
                val callback = TransitListCallback(null, it)
                observable.C(callback)
                addDisposable(callback)
            }
    }

    fun loadProducts(pram: BnProQueryPram) {
        ApiClient.getInstance()
            .postJson("/prd/quote/v2/product", pram)?.let {
                val observable = it.h(RxTransformers.ioToMain())
                    .h(RxTransformers.parseList<BnProductQueryResp>(BnProductQueryResp::class.java))
                val callback = ProductListCallback(view)
                observable.C(callback)
                addDisposable(callback)
            }
    }

    inner class TransitListCallback(loadingView: LoadingView?, observable: d_2<*>?) : BaseObserver<List<BnTransCang>>(loadingView) {
        override fun onSuccess(lsBnRsps: List<BnTransCang>) {
            transitList.j(lsBnRsps)
        }
    }

    inner class ProductListCallback(loadingView: LoadingView?) : BaseObserver<List<BnProductQueryResp>>(loadingView) {
        override fun onSuccess(bnRsps: List<BnProductQueryResp>) {
            productList.j(bnRsps)
        }

        override fun onError(throwable: Throwable?) {
            super.onError(throwable)
        }

    }
}
