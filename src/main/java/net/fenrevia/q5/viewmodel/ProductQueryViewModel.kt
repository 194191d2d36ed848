package net.fenrevia.q5.viewmodel

import androidx.lifecycle.p
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.b.ApiClient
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
    val productQueryResults: p<List<BnProductQueryResp>> = p<List<BnProductQueryResp>>()
    val agentList: p<List<BnDaili>?> = p()

    fun loadAgentList() {
        ApiClient.getInstance().getJson(
            "/prd/agent/calltable",
            hashMapOf()
        )?.h(RxTransformers.ioToMain())?.h(RxTransformers.parseList(BnDaili::class.java))
            ?.C(object : BaseObserver<Any>(null) {
                override fun onSuccess(o: Any) {
                    onAgentsLoaded(o as List<BnDaili>)
                }
            })?.let { addDisposable(it) }
    }

    private fun onAgentsLoaded(lsBnRsps: List<BnDaili>?) {
        agentList.j(lsBnRsps)
    }

    fun queryProduct(pram: BnProQueryPram) {
        ApiClient.getInstance().postJson("/prd/quote/v2/api", pram)?.h(RxTransformers.ioToMain())
            ?.h(RxTransformers.parseList(BnProductQueryResp::class.java))
            ?.C(object : BaseObserver<Any>(view) {
                override fun onSuccess(o: Any) {
                    onProductsLoaded(o as List<BnProductQueryResp>)
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                }
            })?.let { addDisposable(it) }
    }

    private fun onProductsLoaded(bnRsps: List<BnProductQueryResp>?) {
        productQueryResults.j(bnRsps)
    }
}
