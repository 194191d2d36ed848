/*
 * Sends the order screen's REST requests through ApiClient and posts each parsed response into a
 * LiveData field for the screen to observe. Each request method builds an RxJava chain with
 * ioToMain, then a parse or base-response transform. It subscribes one of the inner BaseObserver
 * callbacks and hands the subscription to addDisposable. Printing takes two requests: an order
 * print endpoint returns field and template data as BnPdfData, which is then posted to the PDF
 * export endpoint to get the document string. The flagged print path runs two such rounds, PCS
 * form first and order form second, and collects both in pdfStrings before it publishes pdfList.
 */
package net.fenrevia.q5.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.model.BnHttpRspsBase
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.q5.model.pram.BnCreateBillPram
import net.fenrevia.q5.model.pram.BnUpImgPram
import net.fenrevia.q5.model.resp.BnCreateResp
import net.fenrevia.q5.model.resp.BnImgUrlCloudTotal
import net.fenrevia.q5.model.resp.BnOrderInfoById
import net.fenrevia.q5.model.resp.BnPdfData
import net.fenrevia.q5.model.resp.BnPdfString
import net.fenrevia.q5.model.resp.BnProductGetInfo
import net.fenrevia.q5.model.resp.BnSingleTotal

/**
 * @Description
 *  一个 ViewModel 类，用于支持以下用例：
 *
 * - 处理创建订单
 * - 修改订单
 * - 下载 PDF 和打印
 */
class OrderViewModel : BaseViewModel<LoadingView>() {
    val createResult: MutableLiveData<BnCreateResp> = MutableLiveData<BnCreateResp>()
    val modifySuccess: MutableLiveData<String> = MutableLiveData()
    /**
     * Gets the server's strMsg when a modify call returns a code other than "0"; it is nullable
     * because that message may be absent.
     */
    val modifyError: MutableLiveData<String?> = MutableLiveData()
    val productCheck: MutableLiveData<BnProductGetInfo> = MutableLiveData<BnProductGetInfo>()
    val productInfo: MutableLiveData<BnProductGetInfo> = MutableLiveData<BnProductGetInfo>()
    val orderInfo: MutableLiveData<BnOrderInfoById> = MutableLiveData()

    val imgUrl: MutableLiveData<BnImgUrlCloudTotal?> = MutableLiveData()
    val singleTotal: MutableLiveData<BnSingleTotal> = MutableLiveData()
    /**
     * Set only when the response code is "0"; other codes leave the previous value in place.
     */
    val pkBillOrder: MutableLiveData<String> = MutableLiveData()
    val pdfString: MutableLiveData<String> = MutableLiveData()
    val printError: MutableLiveData<String> = MutableLiveData()

    /**
     * Receives the pdfStrings instance itself, which the flagged print path clears at the start of
     * its first round and appends to in its second.
     */
    val pdfList: MutableLiveData<List<String>> = MutableLiveData()
    val pdfStrings = ArrayList<String>()
    /**
     * Both ids are placed in the path and an empty JSON body is posted; toBaseResponse keeps the
     * code and body wrapper so that the callback can check the code.
     */
    fun loadPkBillOrder(pkBillId: Int, orderId: String) {
        ApiClient.getInstance().postJson(
            "/ops/pkbill/${pkBillId}/order/${orderId}",
            hashMapOf<String, Any>()
        )?.compose(RxTransformers.ioToMain())?.compose(RxTransformers.toBaseResponse())?.subscribeWith(PkBillOrderCallback(view))?.let { addDisposable(it) }
    }

    inner class PkBillOrderCallback(view: LoadingView) :
        BaseObserver<BnHttpRspsBase<String>>(view) {
        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
            // The code is compared as the string "0", and any other code is dropped without a
            // LiveData update.
            if (bnRsps.intCode == "0")
                pkBillOrder.setValue(bnRsps.objBody)
        }
    }

    inner class ProductInfoCallback(view: LoadingView) :
        BaseObserver<BnProductGetInfo>(view) {
        override fun onSuccess(bnRsps: BnProductGetInfo) {
            productInfo.setValue(bnRsps)
        }
    }

    inner class PrintPdfCallback(view: LoadingView) :
        BaseObserver<BnPdfData>(view) {
        @SuppressLint("NotifyDataSetChanged")
        override fun onSuccess(bnRsps: BnPdfData) {
            // Nothing is published here; the data feeds a second request, and the exported string
            // reaches pdfString through PdfStringCallback.
            exportPdf(bnRsps)
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            // super runs first so BaseObserver's own error handling still happens; the posted
            // message may be null.
            printError.setValue(e?.message)
        }
    }

    inner class PrintFlagCallback(view: LoadingView, private val type:Int, private val orderId:Int) :
        BaseObserver<BnPdfData>(view) {
        @SuppressLint("NotifyDataSetChanged")
        override fun onSuccess(bnRsps: BnPdfData) {
            // Type 0 marks the first round. For example, fetchOrderPdfWithFlag(5, 0) gets the PCS
            // data, exportPdfAndPrint resets the list to [pcs] and requests type 1, and that
            // export appends to give [pcs, order].
            if (type==0){
                exportPdfAndPrint(bnRsps,orderId)
            }else{
                exportPdfToList(bnRsps)
            }
        }
    }


    inner class ProductCheckCallback(view: LoadingView) :
        BaseObserver<BnProductGetInfo>(view) {
        override fun onSuccess(bnRsps: BnProductGetInfo) {
            productCheck.setValue(bnRsps)
        }
    }

    inner class CreateOrderCallback(view: LoadingView) :
        BaseObserver<BnCreateResp>(view) {
        override fun onSuccess(bnRsps: BnCreateResp) {
            createResult.setValue(bnRsps)
        }

        override fun onError(e: Throwable) {
            super.onError(e)
        }
    }

    inner class ModifyOrderCallback(view: LoadingView) :
        BaseObserver<BnHttpRspsBase<String>>(view) {
        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
            // Both outcomes reach the screen: success puts the body in modifySuccess, and any
            // other code puts strMsg in modifyError.
            if (bnRsps.intCode == "0")
                modifySuccess.setValue(bnRsps.objBody)
            else
                modifyError.setValue(bnRsps.strMsg)
        }
    }

    inner class ImgUploadCallback(view: LoadingView) :
        BaseObserver<BnImgUrlCloudTotal>(view) {
        override fun onSuccess(resps: BnImgUrlCloudTotal) {
            imgUrl.setValue(resps)
        }
    }

    inner class OrderInfoCallback(view: LoadingView?) :
        BaseObserver<BnOrderInfoById>(view) {
        override fun onSuccess(bnRsps: BnOrderInfoById) {
            orderInfo.setValue(bnRsps)
        }
    }

    inner class PcsListCallback(view: LoadingView?) :
        BaseObserver<BnSingleTotal>(view) {
        override fun onSuccess(resps: BnSingleTotal) {
            singleTotal.setValue(resps)
        }
    }

    inner class PdfStringCallback(view: LoadingView) : BaseObserver<BnPdfString>(view) {

        @SuppressLint("NotifyDataSetChanged")
        override fun onSuccess(bnBase64: BnPdfString) {
            // Posts the exported document string from a plain fetchOrderPdf run.
            pdfString.setValue(bnBase64.pdf)
        }

    }

    // Starts a new PDF list with this document, then requests the second form of the same order
    inner class PdfExportPrintCallback(view: LoadingView, private val orderId: Int) :
        BaseObserver<BnPdfString>(view) {

        @SuppressLint("NotifyDataSetChanged")
        override fun onSuccess(bnBase64: BnPdfString) {
            // Clearing is what makes each flagged run start a fresh two-item list, because the
            // list is shared across runs and callbacks.
            pdfStrings.clear()
            pdfStrings.add(bnBase64.pdf)
            // Type 1 asks for the order form, and its export is appended by PdfListAddCallback.
            fetchOrderPdfWithFlag(orderId, 1)
        }

    }

    inner class PdfListAddCallback(view: LoadingView) :
        BaseObserver<BnPdfString>(view) {

        @SuppressLint("NotifyDataSetChanged")
        override fun onSuccess(bnBase64: BnPdfString) {
            // This appends to whatever the list already holds, so it yields the expected pair only
            // when PdfExportPrintCallback has just reset the list.
            pdfStrings.add(bnBase64.pdf)
            pdfList.setValue(pdfStrings)
        }

    }

    fun loadProductInfo(productId: Int) {
        ApiClient.getInstance().getJson(
            "/prd/product/$productId",
            hashMapOf<String, Any>()
        )?.compose(RxTransformers.ioToMain())?.compose(RxTransformers.parseObject(BnProductGetInfo::class.java))
            ?.subscribeWith(ProductInfoCallback(view))?.let { addDisposable(it) }
    }

    /**
     * Type 1 selects the PCS template and any other value selects the order template; for example,
     * fetchOrderPdf(7, 1) requests /ord/order/7/BILL_ORD_ORDER_PCS/print.
     */
    fun fetchOrderPdf(orderId: Int, type: Int) {
        val pram = "BILL_ORD_ORDER_PCS"
        val pram1 = "BILL_ORD_ORDER_ORDER"

        ApiClient.getInstance().getJson(
            "/ord/order/$orderId/${if (type == 1) pram else pram1}/print",
            hashMapOf<String, Any>()
        )?.compose(RxTransformers.ioToMain())?.compose(RxTransformers.parseObject(BnPdfData::class.java))
            ?.subscribeWith(PrintPdfCallback(view))?.let { addDisposable(it) }
    }

    /**
     * Unlike fetchOrderPdf, type 0 selects the PCS template here and any other value selects the
     * order template. The same type is passed to PrintFlagCallback to choose the next step.
     */
    fun fetchOrderPdfWithFlag(orderId: Int, type: Int) {
        val pram = "BILL_ORD_ORDER_PCS"
        val pram1 = "BILL_ORD_ORDER_ORDER"

        ApiClient.getInstance().getJson(
            "/ord/order/$orderId/${if (type == 0) pram else pram1}/print",
            hashMapOf<String, Any>()
        )?.compose(RxTransformers.ioToMain())?.compose(RxTransformers.parseObject(BnPdfData::class.java))
            ?.subscribeWith(PrintFlagCallback(view, type, orderId))?.let { addDisposable(it) }
    }

    /**
     * Parses into the same type as loadProductInfo but posts to productCheck, so the screen can
     * tell the two results apart.
     */
    fun checkProductTemplate(productId: Int) {
        ApiClient.getInstance().getJson(
            "/cfg/check/template/object/type/PRODUCT/id/$productId",
            hashMapOf<String, Any>()
        )?.compose(RxTransformers.ioToMain())?.compose(RxTransformers.parseObject(BnProductGetInfo::class.java))
            ?.subscribeWith(ProductCheckCallback(view))?.let { addDisposable(it) }
    }

    /**
     * Posts the parameter object as the JSON body; the parsed BnCreateResp goes to createResult.
     */
    fun createOrder(pram: BnCreateBillPram) {
        ApiClient.getInstance().postJson("/ord/order/quick/order", pram)?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.parseObject(BnCreateResp::class.java))
            ?.subscribeWith(CreateOrderCallback(view))?.let { addDisposable(it) }
    }

    fun modifyOrder(pram: BnCreateBillPram) {
        // Uses PUT with the same parameter type as createOrder and keeps the base wrapper so that
        // the callback can branch on the code.
        ApiClient.getInstance().putJson("/ord/order/modify/quick/order", pram)?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.toBaseResponse())
            ?.subscribeWith(ModifyOrderCallback(view))?.let { addDisposable(it) }
    }

    fun loadOrderPcsList(orderId: Int) {
        ApiClient.getInstance().getJson(
            "/ord/orderPcs/list",
            hashMapOf<String, Any>().apply {
                put("orderId", orderId)
                // orderId and noPage "Y" are sent as request parameters; the parsed BnSingleTotal
                // goes to singleTotal.
                put("noPage", "Y")
            }
        )?.compose(RxTransformers.ioToMain())?.compose(RxTransformers.parseObject(BnSingleTotal::class.java))
            ?.subscribeWith(PcsListCallback(view))?.let { addDisposable(it) }
    }

    /**
     * Posts the image parameters, and the parsed result lands in imgUrl.
     */
    fun uploadImage(pram: BnUpImgPram) {
        ApiClient.getInstance().postJson("/fle/file/direct", pram)?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.parseObject(BnImgUrlCloudTotal::class.java))
            ?.subscribeWith(ImgUploadCallback(view))?.let { addDisposable(it) }
    }

    /**
     * The three export methods send the same body, with data set to fieldData and tpl set to
     * templateData, to the same endpoint. They differ only in the callback, which decides where
     * the resulting string goes.
     */
    fun exportPdf(pram: BnPdfData) {
        ApiClient.getInstance().postJson("/print/report/exportpdfex", hashMapOf<Any, Any>().apply {
            put("data", pram.fieldData)
            put("tpl", pram.templateData)
        })?.compose(RxTransformers.ioToMain())?.compose(RxTransformers.parseObject(BnPdfString::class.java))
            ?.subscribeWith(PdfStringCallback(view))?.let { addDisposable(it) }
    }

    /**
     * Used for the first flagged round, whose callback resets pdfStrings and starts the second
     * round.
     */
    fun exportPdfAndPrint(pram: BnPdfData, orderId: Int) {
        ApiClient.getInstance().postJson("/print/report/exportpdfex", hashMapOf<Any, Any>().apply {
            put("data", pram.fieldData)
            put("tpl", pram.templateData)
        })?.compose(RxTransformers.ioToMain())?.compose(RxTransformers.parseObject(BnPdfString::class.java))
            ?.subscribeWith(PdfExportPrintCallback(view, orderId))?.let { addDisposable(it) }
    }

    /**
     * Used for the second flagged round, whose callback appends and publishes pdfList.
     */
    fun exportPdfToList(pram: BnPdfData) {
        ApiClient.getInstance().postJson("/print/report/exportpdfex", hashMapOf<Any, Any>().apply {
            put("data", pram.fieldData)
            put("tpl", pram.templateData)
        })?.compose(RxTransformers.ioToMain())?.compose(RxTransformers.parseObject(BnPdfString::class.java))
            ?.subscribeWith(PdfListAddCallback(view))?.let { addDisposable(it) }
    }

    /**
     * Loads the full order by id into orderInfo.
     */
    fun loadOrderInfo(orderId: Int) {
        ApiClient.getInstance().getJson(
            "/ord/order/$orderId/infos",
            hashMapOf<String, Any>()
        )?.compose(RxTransformers.ioToMain())?.compose(RxTransformers.parseObject(BnOrderInfoById::class.java))
            ?.subscribeWith(OrderInfoCallback(view))?.let { addDisposable(it) }
    }
}
