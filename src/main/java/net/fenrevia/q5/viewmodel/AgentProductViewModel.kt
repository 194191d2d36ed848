/*
 * Fetches two lists from the server, the agent call table and channel sale-cost quotes, and
 * exposes each through its own LiveData. Each load method builds a request through ApiClient,
 * composes the shared ioToMain and parseList transformers, subscribes a nested observer and
 * registers it with addDisposable. The observer casts the parsed result and calls back into a
 * private handler, which publishes it with setValue. The two requests are independent and can be
 * issued in any order.
 */
package net.fenrevia.q5.viewmodel

import androidx.lifecycle.MutableLiveData
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.q5.model.pram.BnProQueryPram
import net.fenrevia.q5.model.resp.BnDaili
import net.fenrevia.q5.model.resp.BnProductQueryResp

class AgentProductViewModel : BaseViewModel<LoadingView>() {

    val productQueries = MutableLiveData<List<BnProductQueryResp>>()
    val agents = MutableLiveData<List<BnDaili>>()

    fun loadAgents() {
        val params = HashMap<String, Any>()
        // If getJson returns null, the let block is skipped, nothing is subscribed and agents
        // keeps its last value.
        val api = ApiClient.getInstance().getJson("/prd/agent/calltable", params)
        api?.let {
            // Null is passed instead of view, so this request runs without a LoadingView.
            val observer = AgentObserver(null, this, it)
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
            val observer = ProductQueryObserver(view, this)
            it
                .compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseList(BnProductQueryResp::class.java))
                .subscribe(observer)
            addDisposable(observer)
        }
    }

    class ProductQueryObserver(loadView: LoadingView?, private val viewModel: AgentProductViewModel) : BaseObserver<Any>(loadView) {
        override fun onSuccess(bnRsps: Any) {
            viewModel.handleProductQueries(bnRsps as List<BnProductQueryResp>)
        }

        override fun onError(e: Throwable) {
            super.onError(e)
        }
    }

    class AgentObserver(loadView: LoadingView?, private val viewModel: AgentProductViewModel, disposable: Any?) : BaseObserver<Any>(loadView) {
        override fun onSuccess(bnRsps: Any) {
            viewModel.handleAgents(bnRsps as List<BnDaili>)
        }
    }

    private fun handleProductQueries(bnRsps: List<BnProductQueryResp>) {
        productQueries.setValue(bnRsps)
    }

    private fun handleAgents(lsBnRsps: List<BnDaili>) {
        agents.setValue(lsBnRsps)
    }
}
