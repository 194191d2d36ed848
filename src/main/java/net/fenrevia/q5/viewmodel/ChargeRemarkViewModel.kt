/*
 * Loads a fee standard table and remark lists for one screen. loadChargeStandards fills
 * chargeStandards, while loadGuestRemarks and loadProductRemarks both fill the single remarks
 * LiveData, so whichever response arrives last replaces the other. Each request goes through
 * ApiClient, RxTransformers.ioToMain and parseList, then to a private callback that is also passed
 * to addDisposable. No callback overrides onError, so failures go only to BaseObserver's handling
 * and no LiveData here changes.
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

/**
 * 费用与备注ViewModel
 */
class ChargeRemarkViewModel : BaseViewModel<LoadingView>() {

    val chargeStandards = MutableLiveData<List<ChargeStandard>>()
    val remarks = MutableLiveData<List<BnProDetailRemarkResp>>()

    fun loadChargeStandards() {
        val params = HashMap<String, Any>()
        // Sent with an empty params map; nothing but the path selects the table.
        val call = ApiClient.getInstance().getJson("/bms/arded/calltable", params)
        if (call != null) {
            val observable = call
                .compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseList(ChargeStandard::class.java))
            val callback = ChargeStandardCallback(view, this)
            observable.subscribe(callback)
            addDisposable(callback)
        }
    }

    fun loadGuestRemarks(guestId: Int) {
        val params = HashMap<String, Any>()
        // The company id from getInfoUser becomes a path segment; a null user or id is written as
        // the text "null" by the string template.
        val userInfo = ApiClient.getInfoUser()
        val call = ApiClient.getInstance().getJson("/prd/quote/manage/guest/${userInfo?.companyId}/$guestId/remark", params)
        if (call != null) {
            val observable = call
                .compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseList(BnProDetailRemarkResp::class.java))
            val callback = GuestRemarkCallback(view, this)
            // subscribe(callback) returns nothing here, so the callback object itself is what
            // addDisposable receives.
            observable.subscribe(callback)
            addDisposable(callback)
        }
    }

    fun loadProductRemarks(productId: Int) {
        val params = HashMap<String, Any>()
        val userInfo = ApiClient.getInfoUser()
        // Same path shape as loadGuestRemarks with a product segment; companyId 3 and productId 12
        // give /prd/product/guest/3/12/remark.
        val call = ApiClient.getInstance().getJson("/prd/product/guest/${userInfo?.companyId}/$productId/remark", params)
        if (call != null) {
            val observable = call
                .compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseList(BnProDetailRemarkResp::class.java))
            val callback = ProductRemarkCallback(view, this)
            observable.subscribe(callback)
            addDisposable(callback)
        }
    }

    /**
     * 收费标准回调
     */
    private class ChargeStandardCallback(
        view: LoadingView,
        private val viewModel: ChargeRemarkViewModel
    ) : BaseObserver<List<ChargeStandard>>(view) {
        override fun onSuccess(bnRsps: List<ChargeStandard>) {
            viewModel.chargeStandards.setValue(bnRsps)
        }
    }

    /**
     * 客户备注回调
     */
    private class GuestRemarkCallback(
        view: LoadingView,
        private val viewModel: ChargeRemarkViewModel
    ) : BaseObserver<List<BnProDetailRemarkResp>>(view) {
        override fun onSuccess(bnRsps: List<BnProDetailRemarkResp>) {
            viewModel.remarks.setValue(bnRsps)

        }
    }

    /**
     * 产品备注回调
     */
    private class ProductRemarkCallback(
        view: LoadingView,
        private val viewModel: ChargeRemarkViewModel
    ) : BaseObserver<List<BnProDetailRemarkResp>>(view) {
        override fun onSuccess(bnRsps: List<BnProDetailRemarkResp>) {
            // Writes the same remarks LiveData as GuestRemarkCallback, so a later guest response
            // overwrites this list and vice versa.
            viewModel.remarks.setValue(bnRsps)
        }
    }
}
