/*
 * Requests order print data and rendered PDFs from the server and publishes the results through
 * LiveData. Each request builds a JSON call with ApiClient, moves results to the main thread with
 * ioToMain, parses them into a model class and registers its observer with addDisposable.
 * fetchOrderData chains into exportPdf, which sets pdf. fetchOrderDataAndExport with printType 0
 * chains into exportPdfToPage, which restarts pdfs and calls fetchOrderDataAndExport again with 1;
 * that leads to exportPdfAndAppend, which appends to pdfs and publishes it through pdfList. So
 * pdfs ends as [PCS document, order document], and it relies on these callbacks running in that
 * order.
 */
package net.fenrevia.q5.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.q5.model.BnOrderIdPrint
import net.fenrevia.q5.model.resp.BnPdfData
import net.fenrevia.q5.model.resp.BnPdfString

class OrderPrintViewModel : BaseViewModel<LoadingView>() {
    val statusText = MutableLiveData<String>()
    val pdf = MutableLiveData<String>()
    /**
     * Only fetchOrderData's error path sets this.
     */
    val errorMessage = MutableLiveData<String>()
    // LiveData 用于监听 pdfs 集合的变化
    val pdfList = MutableLiveData<List<String>>()

    /**
     * Shared buffer filled by the export callbacks. pdfList receives this same ArrayList object,
     * so later changes to pdfs also change the list pdfList holds.
     */
    val pdfs=ArrayList<String>()
    val orderIdPrint = MutableLiveData<BnOrderIdPrint>()

    fun loadOrderIdPrint(orderId: String) {
        val map = HashMap<String, Any?>()
        // If postJson returns null, apply is skipped, so no request is sent and no LiveData
        // changes.
        ApiClient.getInstance().postJson("/ord/order/$orderId/print", map)?.apply {
            val observer = object : BaseObserver<BnOrderIdPrint>(view) {
                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(bn: BnOrderIdPrint) {
                    orderIdPrint.value=(bn)
                }
            }
            compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseObject(BnOrderIdPrint::class.java))
                .subscribe(observer)
            addDisposable(observer)
        }
    }

    fun exportPdf(pram: BnPdfData) {
        val map = HashMap<String, Any?>()
        // The request body carries the field data under "data" and the template under "tpl".
        map["data"] = pram.fieldData
        map["tpl"] = pram.templateData
        ApiClient.getInstance().postJson("/print/report/exportpdfex", map)?.apply {
            val observer = object : BaseObserver<BnPdfString>(view) {
                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(bnBase64: BnPdfString) {
                    pdf.value=(bnBase64.pdf)
                }
            }
            compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseObject(BnPdfString::class.java))
                .subscribe(observer)
            addDisposable(observer)
        }
    }

    fun exportPdfToPage(pram: BnPdfData, orderId: Int) {
        val map = HashMap<String, Any?>()
        map["data"] = pram.fieldData
        map["tpl"] = pram.templateData
        ApiClient.getInstance().postJson("/print/report/exportpdfex", map)?.apply {
            val observer = object : BaseObserver<BnPdfString>(view) {
                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(bnBase64: BnPdfString) {
                    // Clearing first keeps PDFs from an earlier run out of the new set.
                    pdfs.clear()
                    pdfs.add(bnBase64.pdf)
                    // Requests the second document (printType 1 maps to the order bill) and
                    // appends it after this one.
                    fetchOrderDataAndExport(orderId, 1)
                }
            }
            compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseObject(BnPdfString::class.java))
                .subscribe(observer)
            addDisposable(observer)
        }
    }


    fun exportPdfAndAppend(pram: BnPdfData) {
        val map = HashMap<String, Any?>()
        map["data"] = pram.fieldData
        map["tpl"] = pram.templateData
        ApiClient.getInstance().postJson("/print/report/exportpdfex", map)?.apply {
            val observer = object : BaseObserver<BnPdfString>(view) {
                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(bnBase64: BnPdfString) {

                    // Appends without clearing, so called outside the chain it adds to whatever
                    // pdfs already holds.
                    pdfs.add(bnBase64.pdf)
                    pdfList.value=(pdfs)
                }
            }
            compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseObject(BnPdfString::class.java))
                .subscribe(observer)
            addDisposable(observer)
        }
    }

    fun fetchOrderData(orderId: Int, printType: Int) {
        // Here 1 selects the PCS bill and any other value the order bill, e.g. 0 gives
        // BILL_ORD_ORDER_ORDER.
        val type = if (printType == 1) "BILL_ORD_ORDER_PCS" else "BILL_ORD_ORDER_ORDER"
        val map = HashMap<String, Any?>()
        ApiClient.getInstance().getJson("/ord/order/$orderId/${type}/print", map)?.apply {
            val observer = object : BaseObserver<BnPdfData>(view) {
                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(bnRsps: BnPdfData) {
                    exportPdf(bnRsps)
                }

                // Runs the base error handling, then exposes the message through errorMessage.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    errorMessage.value=(e?.message)
                }
            }
            compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseObject(BnPdfData::class.java))
                .subscribe(observer)
            addDisposable(observer)
        }
    }

    // printType 为 0 时先导出 PCS 单据，再取订单单据追加到 pdfs
    fun fetchOrderDataAndExport(orderId: Int, printType: Int) {
        // Opposite mapping to fetchOrderData: 0 selects PCS and any other value, e.g. 1, selects
        // the order bill.
        val type = if (printType == 0) "BILL_ORD_ORDER_PCS" else "BILL_ORD_ORDER_ORDER"
        val map = HashMap<String, Any?>()
        ApiClient.getInstance().getJson("/ord/order/$orderId/${type}/print", map)?.apply {
            val observer = object : BaseObserver<BnPdfData>(view) {
                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(bnRsps: BnPdfData) {
                    // Type 0 starts a fresh PDF set; any other type appends to the current one.
                    if (printType == 0) {
                        exportPdfToPage(bnRsps, orderId)
                    } else {
                        exportPdfAndAppend(bnRsps)
                    }
                }
            }
            compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseObject(BnPdfData::class.java))
                .subscribe(observer)
            addDisposable(observer)
        }
    }
}
