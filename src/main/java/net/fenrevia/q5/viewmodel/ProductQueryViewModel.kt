/*
 * Loads the agent table and runs product quote queries, and posts each list result into its own
 * LiveData field. Both requests parse the response with parseList, cast the untyped result to the
 * expected list type, and pass it through a private setter.
 */
package net.fenrevia.q5.viewmodel

import androidx.lifecycle.MutableLiveData
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.q5.model.pram.BnProQueryPram
import net.fenrevia.q5.model.resp.BnDaili
import net.fenrevia.q5.model.resp.BnProductQueryResp

/**
 * @Description
 * 一个 ViewModel 类，用于支持以下用例：
 * - 查询产品详细信息
 */
class ProductQueryViewModel : BaseViewModel<LoadingView>() {
    val productQueryResults: MutableLiveData<List<BnProductQueryResp>> = MutableLiveData<List<BnProductQueryResp>>()
    val agentList: MutableLiveData<List<BnDaili>?> = MutableLiveData()

    fun loadAgentList() {
        ApiClient.getInstance().getJson(
            "/prd/agent/calltable",
            hashMapOf<String, Any>()
        )?.compose(RxTransformers.ioToMain())?.compose(RxTransformers.parseList(BnDaili::class.java))
            ?.subscribeWith(object : BaseObserver<Any>(null) {
                override fun onSuccess(o: Any) {
                    // parseList hands the observer Any, so the value is cast to the element type
                    // the LiveData holds.
                    onAgentsLoaded(o as List<BnDaili>)
                }
            })?.let { addDisposable(it) }
    }

    private fun onAgentsLoaded(lsBnRsps: List<BnDaili>?) {
        agentList.setValue(lsBnRsps)
    }

    /**
     * Posts the query parameters as JSON, and the parsed list replaces productQueryResults on each
     * successful call.
     */
    fun queryProduct(pram: BnProQueryPram) {
        ApiClient.getInstance().postJson("/prd/quote/v2/api", pram)?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.parseList(BnProductQueryResp::class.java))
            ?.subscribeWith(object : BaseObserver<Any>(view) {
                override fun onSuccess(o: Any) {
                    onProductsLoaded(o as List<BnProductQueryResp>)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                }
            })?.let { addDisposable(it) }
    }

    private fun onProductsLoaded(bnRsps: List<BnProductQueryResp>?) {
        productQueryResults.setValue(bnRsps)
    }
}
