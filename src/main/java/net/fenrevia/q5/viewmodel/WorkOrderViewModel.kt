/*
 * Backs a work order screen with four requests: an employee list, an order's details by job
 * number, a direct image upload and a problem submission. Each builds a call through ApiClient,
 * applies RxTransformers.ioToMain and either a parse step or toBaseResponse, then subscribes a
 * private callback that goes to addDisposable. A null call sends nothing. Only the submission
 * reports server rejections, via submitError. No callback overrides onError, so transport or parse
 * failures reach only BaseObserver's handling.
 */
package net.fenrevia.q5.viewmodel

import androidx.lifecycle.MutableLiveData
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.libroot.model.BnHttpRspsBase
import net.fenrevia.q5.model.pram.BnProRegPram
import net.fenrevia.q5.model.pram.BnUpImgPram
import net.fenrevia.q5.model.resp.BnEmpUser
import net.fenrevia.q5.model.resp.BnImgUrlCloudTotal
import net.fenrevia.q5.model.resp.BnProRgeResp

class WorkOrderViewModel : BaseViewModel<LoadingView>() {

    /**
     * Typed as MutableList, so observers receive the list object the parse step produced and can
     * modify it.
     */
    val employees = MutableLiveData<MutableList<BnEmpUser>>()
    val uploadedImage = MutableLiveData<BnImgUrlCloudTotal>()
    val submitSuccess = MutableLiveData<String>()
    val submitError = MutableLiveData<String>()
    val orderDetail = MutableLiveData<BnProRgeResp>()

    fun loadEmployees() {
        val params = HashMap<String, Any>()
        // The employee table is selected by the fixed tableName "org_emp" in the params map.
        params["tableName"] = "org_emp"
        val call = ApiClient.getInstance().getJson("/org/emp/calltable", params)
        if (call != null) {
            val observable = call
                .compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseList(BnEmpUser::class.java))
            val callback = EmpListCallback(view, this)
            observable.subscribeWith(callback)
            addDisposable(callback)
        }

    }

    fun loadOrderDetail(jobno: String) {
        val params = HashMap<String, Any>()
        // jobno is the only input and sits in the path; jobno X gives /ord/order/X/details, and
        // the params map stays empty.
        val call = ApiClient.getInstance().getJson("/ord/order/$jobno/details", params)
        if (call != null) {
            val observable = call
                .compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseObject(BnProRgeResp::class.java))
            val callback = OrderDetailCallback(view, this)
            observable.subscribeWith(callback)
            addDisposable(callback)
        }
    }


    fun uploadImage(pram: BnUpImgPram) {
        val call = ApiClient.getInstance().postJson("/fle/file/direct", pram)
        if (call != null) {
            // subscribeWith returns the UploadImageCallback itself, so that object is what
            // addDisposable keeps.
            addDisposable(call
                .compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseObject(BnImgUrlCloudTotal::class.java))
                .subscribeWith(UploadImageCallback(view, this)))
        }
    }

    fun submitProblem(pram: BnProRegPram) {
        val call = ApiClient.getInstance().postJson("/ord/problem", pram)
        if (call != null) {

            addDisposable(call
                .compose(RxTransformers.ioToMain())
                .compose(RxTransformers.toBaseResponse())
                .subscribeWith(SubmitProblemCallback(view, this)))
        }

    }


    /**
     * 获取人员列表成功回调
     */
    private class EmpListCallback(
        view: LoadingView,
        private val viewModel: WorkOrderViewModel
    ) : BaseObserver<MutableList<BnEmpUser>>(view) {

        override fun onSuccess(bnRsps: MutableList<BnEmpUser>) {
            viewModel.employees.setValue(bnRsps)

        }
    }

    /**
     * 图片上传成功回调
     */
    private class UploadImageCallback(
        view: LoadingView,
        private val viewModel: WorkOrderViewModel
    ) : BaseObserver<BnImgUrlCloudTotal>(view) {
        override fun onSuccess(resps: BnImgUrlCloudTotal) {
            viewModel.uploadedImage.setValue(resps)
        }
    }

    /**
     * 问题提交成功回调
     */
    private class SubmitProblemCallback(
        view: LoadingView,
        private val viewModel: WorkOrderViewModel
    ) : BaseObserver<BnHttpRspsBase<String>>(view) {
        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
            // Only intCode "0" counts as success; any other code sends strMsg to submitError and
            // leaves submitSuccess unchanged.
            if (bnRsps.intCode == "0") {
                viewModel.submitSuccess.setValue("OK")
            } else {
                viewModel.submitError.setValue(bnRsps.strMsg)
            }
        }
    }

    /**
     * 订单详情成功回调
     */
    private class OrderDetailCallback(
        view: LoadingView,
        private val viewModel: WorkOrderViewModel
    ) : BaseObserver<BnProRgeResp>(view) {

        /**
         * Each call to loadOrderDetail overwrites orderDetail with the latest job's details.
         */
        override fun onSuccess(bnRsps: BnProRgeResp) {
            viewModel.orderDetail.setValue(bnRsps)
        }
    }

}
