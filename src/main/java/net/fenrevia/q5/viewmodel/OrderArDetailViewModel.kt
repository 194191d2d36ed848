/*
 * Loads one fee record and the full fee list for an order, and sends delete, audit and
 * cancel-audit requests for a single detail line of that order. Order and detail ids go into the
 * URL path, and every request sends an empty parameter map. The three write calls share one
 * pattern: a code of "0" posts an empty string to that call's own result field, and any other code
 * posts the server's strMsg to the shared errorMsg. Because errorMsg is shared, its value alone
 * does not show which of the three calls failed.
 */
package net.fenrevia.q5.viewmodel

import androidx.lifecycle.MutableLiveData

import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.libroot.model.BnHttpRspsBase
import net.fenrevia.q5.model.resp.BnOrderDetailFee

class OrderArDetailViewModel : BaseViewModel<LoadingView>() {

    val feeList = MutableLiveData<List<BnOrderDetailFee>>()
    val fee = MutableLiveData<BnOrderDetailFee>()
    val detailResult = MutableLiveData<String>()
    val auditResult = MutableLiveData<String>()
    val cancelResult = MutableLiveData<String>()
    val errorMsg = MutableLiveData<String>()

    fun loadFee(orderId: Int) {
        val map = hashMapOf<String, Any>()
        // For orderId 12 this requests /bms/orderFee/12 and posts the parsed object to fee.
        ApiClient.getInstance().getJson("/bms/orderFee/$orderId", map)?.apply {
            compose(RxTransformers.ioToMain())
                    .compose(RxTransformers.parseObject(BnOrderDetailFee::class.java))
                    .subscribeWith(object : BaseObserver<BnOrderDetailFee>(view) {
                        override fun onSuccess(bnRsps: BnOrderDetailFee) {
                            fee.setValue(bnRsps)
                        }
                    }).apply { addDisposable(this) }
        }
    }

    fun loadAllFees(orderId: Int) {
        val map = hashMapOf<String, Any>()
        // For orderId 12 this requests /bms/orderArDtl/12/all; parseList yields a list that
        // replaces feeList wholesale on each success.
        ApiClient.getInstance().getJson("/bms/orderArDtl/$orderId/all", map)?.apply {
            compose(RxTransformers.ioToMain())
                    .compose(RxTransformers.parseList(BnOrderDetailFee::class.java))
                    .subscribeWith(object : BaseObserver<List<BnOrderDetailFee>>(view) {
                        override fun onSuccess(bnRsps: List<BnOrderDetailFee>) {
                            feeList.setValue(bnRsps)
                        }
                    }).apply { addDisposable(this) }
        }
    }

    fun loadDetail(orderId: Int, detailId: Int) {
        val map = hashMapOf<String, Any>()
        // This sends a DELETE to the detail path, e.g. /bms/orderArDtl/12/3 for order 12, detail
        // 3.
        ApiClient.getInstance().deleteJson("/bms/orderArDtl/$orderId/$detailId", map)?.apply {
            compose(RxTransformers.ioToMain())
                    .compose(RxTransformers.toBaseResponse())
                    .subscribeWith(object : BaseObserver<BnHttpRspsBase<String>>(view) {
                        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
                            if (bnRsps.intCode == "0") {
                                // The posted value is always empty, so only the fact that it was
                                // set signals success.
                                detailResult.setValue("")
                            } else {
                                errorMsg.setValue(bnRsps.strMsg)
                            }
                        }
                    }).apply { addDisposable(this) }
        }
    }

    fun audit(orderId: Int, detailId: Int) {
        val map = hashMapOf<String, Any>()
        // A PUT with an empty body map, e.g. /bms/orderArDtl/12/3/audit for order 12, detail 3.
        ApiClient.getInstance().putJson("/bms/orderArDtl/$orderId/$detailId/audit", map)?.apply {
            compose(RxTransformers.ioToMain())
                    .compose(RxTransformers.toBaseResponse())
                    .subscribeWith(object : BaseObserver<BnHttpRspsBase<String>>(view) {
                        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
                            if (bnRsps.intCode == "0") {
                                auditResult.setValue("")
                            } else {
                                // The same errorMsg field receives failures from loadDetail and
                                // cancelAudit too.
                                errorMsg.setValue(bnRsps.strMsg)
                            }
                        }
                    }).apply { addDisposable(this) }
        }
    }

    fun cancelAudit(orderId: Int, detailId: Int) {
        val map = hashMapOf<String, Any>()
        // The path adds /cancel/audit after the detail id, e.g. /bms/orderArDtl/12/3/cancel/audit.
        ApiClient.getInstance().putJson("/bms/orderArDtl/$orderId/$detailId/cancel/audit", map)?.apply {
            compose(RxTransformers.ioToMain())
                    .compose(RxTransformers.toBaseResponse())
                    .subscribeWith(object : BaseObserver<BnHttpRspsBase<String>>(view) {
                        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
                            if (bnRsps.intCode == "0") {
                                cancelResult.setValue("")
                            } else {
                                errorMsg.setValue(bnRsps.strMsg)
                            }
                        }
                    }).apply { addDisposable(this) }
        }
    }
}
