/*
 * Gathers data for a product detail screen from three independent GET requests, each ending in its
 * own LiveData. loadDetail fills destDetail with one BnDestFBA, loadParamCodes fills paramValue
 * with a single configuration value, and loadAgents fills agentList. Every load composes ioToMain
 * with a parser, subscribes an inner callback and registers it through addDisposable. All three
 * callbacks receive null as the loading view.
 */
package net.fenrevia.q5.viewmodel

import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSON
import io.reactivex.Observable
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.model.BnHttpRspsBase
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.q5.model.resp.BnDaili
import net.fenrevia.q5.model.resp.BnDestFBA
import net.fenrevia.q5.model.resp.BnProductQueryResp

class ProductDetailViewModel : BaseViewModel<LoadingView>() {

    val productList = MutableLiveData<List<BnProductQueryResp>>()
    val paramCode = MutableLiveData<String>()
    val agentList = MutableLiveData<List<BnDaili>>()
    val destDetail = MutableLiveData<BnDestFBA>()
    val paramValue = MutableLiveData<String>()

    fun loadDetail() {
        val map: MutableMap<String, Any> = HashMap()
        ApiClient.getInstance()
            .getJson("/prd/productLarge/guest/0/noisolate/details", map)?.let {
                val observable = it.compose(RxTransformers.ioToMain())
                    .compose(RxTransformers.parseObject(BnDestFBA::class.java))
                val callback = DetailCallback(null, it)
                observable.subscribe(callback)
                addDisposable(callback)
            }
    }

    fun loadParamCodes() {
        val map: MutableMap<String, Any> = HashMap()
        // Asks the config endpoint for just this one code; ParamCallback then looks up the same
        // key in the reply.
        map["codes"] = "PARAM_PRD_PRODUCT_002"
        ApiClient.getInstance()
            .getJson("/cfg/system/param/company/codes", map)?.let {
                val observable = it.compose(RxTransformers.ioToMain())
                    .compose(RxTransformers.toBaseResponse())
                val callback = ParamCallback(null, it)
                observable.subscribe(callback)
                addDisposable(callback)
            }
    }

    fun loadAgents() {
        val map: MutableMap<String, Any> = HashMap()
        // This is the same agent call-table request as AgentViewModel.loadAgents, with results
        // landing in this class's agentList.
        ApiClient.getInstance()
            .getJson("/prd/agent/calltable", map)?.let {
                val observable = it.compose(RxTransformers.ioToMain())
                    .compose(RxTransformers.parseList<BnDaili>(BnDaili::class.java))
                val callback = AgentCallback(null, it)
                observable.subscribe(callback)
                addDisposable(callback)
            }
    }
    inner class DetailCallback(loadingView: LoadingView?, observable: Observable<*>?): BaseObserver<BnDestFBA>(loadingView) {
        override fun onSuccess(lsBnRsps: BnDestFBA) {
            destDetail.setValue(lsBnRsps)
        }

    }

    inner class ParamCallback(loadingView: LoadingView?, observable: Observable<*>?) :
        BaseObserver<BnHttpRspsBase<String>>(loadingView) {
        override fun onSuccess(lsBnRsps: BnHttpRspsBase<String>) {
            // objBody is read as a JSON object string and parsed with fastjson into a HashMap
            // keyed by parameter code.
            val map = JSON.parseObject(lsBnRsps.objBody as String, HashMap::class.java)
            // A missing or null entry yields an empty string, so observers get a value in both
            // branches. For example, {"PARAM_PRD_PRODUCT_002":"abc"} sets paramValue to "abc",
            // while {} sets it to "".
            if(map["PARAM_PRD_PRODUCT_002"] != null){
                paramValue.setValue(map["PARAM_PRD_PRODUCT_002"] as String)
            }else{
                paramValue.setValue("")
            }
        }

    }
    inner class AgentCallback(loadingView: LoadingView?, observable: Observable<*>?) :
        BaseObserver<List<BnDaili>>(loadingView) {
        override fun onSuccess(lsBnRsps: List<BnDaili>) {
            agentList.setValue(lsBnRsps)
        }

    }
}
