/*
 * Loads the charge-standard call table and the remark list for one quote, publishing them through
 * chargeStandards and remarks. Both load methods follow the same chain: build the request with
 * ApiClient, compose ioToMain, parse a list of the target type, subscribe a nested observer that
 * is given the current view, and register it with addDisposable. Each observer holds the view
 * model and writes its list straight into the matching LiveData.
 */
package net.fenrevia.q5.viewmodel

import androidx.lifecycle.MutableLiveData
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.q5.model.resp.BnProDetailRemarkResp
import net.fenrevia.q5.model.resp.ChargeStandard

class ChargeRemarkViewModel2 : BaseViewModel<LoadingView>() {

    val chargeStandards = MutableLiveData<List<ChargeStandard>>()
    val remarks = MutableLiveData<List<BnProDetailRemarkResp>>()

    fun loadChargeStandards() {
        val params = HashMap<String, Any>()
        val api = ApiClient.getInstance().getJson("/bms/arded/calltable", params)
        api?.let {
            val observer = ChargeStandardObserver(view, this)
            it
                .compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseList(ChargeStandard::class.java))
                .subscribe(observer)
            addDisposable(observer)
        }
    }

    fun loadRemarks(id: Int) {
        val params = HashMap<String, Any>()
        // A missing user puts "null" in place of the company id
        val api = ApiClient.getInstance().getJson("/prd/quote/manage/guest/${ApiClient.getInfoUser()?.companyId}/$id/remark", params)
        // When the call is null, no request is made and remarks is not touched.
        api?.let {
            val observer = RemarkObserver(view, this)
            it
                .compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseList(BnProDetailRemarkResp::class.java))
                .subscribe(observer)
            addDisposable(observer)
        }
    }

    class ChargeStandardObserver(loadView: LoadingView?, private val viewModel: ChargeRemarkViewModel2) : BaseObserver<Any>(loadView) {
        override fun onSuccess(bnRsps: Any) {
            handleChargeStandards(bnRsps as List<ChargeStandard>)
        }

        private fun handleChargeStandards(bnRsps: List<ChargeStandard>) {
            viewModel.chargeStandards.setValue(bnRsps)
        }
    }

    class RemarkObserver(loadView: LoadingView?, private val viewModel: ChargeRemarkViewModel2) : BaseObserver<Any>(loadView) {
        override fun onSuccess(bnRsps: Any) {
            handleRemarks(bnRsps as List<BnProDetailRemarkResp>)
        }

        private fun handleRemarks(bnRsps: List<BnProDetailRemarkResp>) {
            viewModel.remarks.setValue(bnRsps)
        }
    }
}
