package net.fenrevia.q5.viewmodel

import androidx.lifecycle.p
import com.alibaba.fastjson.JSON
import d.a.d_2
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.b.ApiClient
import net.fenrevia.libroot.model.BnHttpRspsBase
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.q5.model.resp.BnDestFBA
import net.fenrevia.q5.model.resp.BnProductQueryResp
import net.fenrevia.q5.model.resp.BnTransCang

class TransitViewModel : BaseViewModel<LoadingView>() {

    val productList = p<List<BnProductQueryResp>>()
    val paramCode = p<String>()
    val transitList = p<List<BnTransCang>>()
    val destDetail = p<BnDestFBA>()
    val paramValue = p<String>()

    fun loadDetail() {
        val map: MutableMap<String, Any> = HashMap()
        ApiClient.getInstance()
            .getJson("/prd/productLarge/guest/0/noisolate/details", map)?.let {
                val observable = it.h(RxTransformers.ioToMain())
                    .h(RxTransformers.parseObject(BnDestFBA::class.java))
                val callback = TransitDetailCallback(view, it)
                observable.C(callback)
                addDisposable(callback)
            }
    }

    fun loadParamCodes() {
        val map: MutableMap<String, Any> = HashMap()
        map["codes"] = "PARAM_PRD_PRODUCT_002"
        ApiClient.getInstance()
            .getJson("/cfg/system/param/company/codes", map)?.let {
                val observable = it.h(RxTransformers.ioToMain())
                    .h(RxTransformers.toBaseResponse())
                val callback = TransitParamCallback(null, it)
                observable.C(callback)
                addDisposable(callback)
            }
    }

    fun loadTransitCalls() {
        val map: MutableMap<String, Any> = HashMap()
        map["isusing"] = "Y"
        ApiClient.getInstance()
            .getJson("/org/stat/calltable", map)?.let {
                val observable = it.h(RxTransformers.ioToMain())
                    .h(RxTransformers.parseList<BnTransCang>(BnTransCang::class.java))
                val callback = TransitCallCallback(view, it)
                observable.C(callback)
                addDisposable(callback)
            }
    }

    inner class TransitDetailCallback(loadingView: LoadingView?, observable: d_2<*>?) :
        BaseObserver<BnDestFBA>(loadingView) {
        override fun onSuccess(lsBnRsps: BnDestFBA) {
            destDetail.j(lsBnRsps)
        }
    }

    inner class TransitParamCallback(
        loadingView: LoadingView?,
        observable: d_2<*>?
    ) : BaseObserver<BnHttpRspsBase<String>>(loadingView) {
        override fun onSuccess(lsBnRsps: BnHttpRspsBase<String>) {
            val map = JSON.parseObject(lsBnRsps.objBody as String, HashMap::class.java)
            if (map["PARAM_PRD_PRODUCT_002"] != null) {
                paramValue.j(map["PARAM_PRD_PRODUCT_002"] as String)
            } else {
                paramValue.j("")
            }
        }
    }

    inner class TransitCallCallback(
        loadingView: LoadingView?,
        observable: d_2<*>?
    ) : BaseObserver<List<BnTransCang>>(loadingView) {
        override fun onSuccess(lsBnRsps: List<BnTransCang>) {
            transitList.j(lsBnRsps)
        }
    }

}
