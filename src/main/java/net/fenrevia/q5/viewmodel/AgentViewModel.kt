/*
 * Fetches two server lists for the agent screen and publishes each one to its own LiveData.
 * loadAgents reads the agent call table by GET into agentList, and loadProducts posts a
 * BnProQueryPram to the channel quote endpoint and fills productList. Each load builds an Rx chain
 * with ioToMain and parseList, then subscribes an inner callback whose onSuccess writes the
 * LiveData. It also registers that callback with addDisposable. The two loads share no state and
 * can be called in any order.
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
import net.fenrevia.q5.model.resp.BnDaili
import net.fenrevia.q5.model.resp.BnProductQueryResp

class AgentViewModel : BaseViewModel<LoadingView>() {

    val productList = MutableLiveData<List<BnProductQueryResp>>()
    val agentList = MutableLiveData<List<BnDaili>>()

    fun loadAgents() {
        // The map stays empty, so the agent table request carries no query parameters.
        val map: MutableMap<String, Any> = HashMap()
        // If getJson returns null, the let block is skipped, so nothing is subscribed and
        // agentList keeps its last value.
        ApiClient.getInstance()
            .getJson("/prd/agent/calltable", map)?.let {
                val observable = it.compose(RxTransformers.ioToMain())
                    .compose(RxTransformers.parseList<BnDaili>(BnDaili::class.java))
                // Null is passed as the loading view here, whereas loadProducts passes view.
                val callback = AgentListCallback(null, it)
                observable.subscribe(callback)
                addDisposable(callback)
            }
    }

    fun loadProducts(pram: BnProQueryPram) {
        ApiClient.getInstance()
            .postJson("/prd/quote/v2/channel", pram)?.let {
                val observable = it.compose(RxTransformers.ioToMain())
                    .compose(RxTransformers.parseList<BnProductQueryResp>(BnProductQueryResp::class.java))
                val callback = ProductQueryCallback(view)
                observable.subscribe(callback)
                addDisposable(callback)
            }
    }

    inner class AgentListCallback(loadingView: LoadingView?, observable: Observable<*>?) :
        BaseObserver<List<BnDaili>>(loadingView) {
        override fun onSuccess(lsBnRsps: List<BnDaili>) {
            agentList.setValue(lsBnRsps)
        }
    }

    inner class ProductQueryCallback(loadingView: LoadingView?) :
        BaseObserver<List<BnProductQueryResp>>(loadingView) {
        override fun onSuccess(bnRsps: List<BnProductQueryResp>) {
            productList.setValue(bnRsps)
        }

        override fun onError(throwable: Throwable) {
            super.onError(throwable)
        }

    }
}
