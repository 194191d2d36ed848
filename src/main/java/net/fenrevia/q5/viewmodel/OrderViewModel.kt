package net.fenrevia.q5.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.p
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.b.ApiClient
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
    val createResult: p<BnCreateResp> = p<BnCreateResp>()
    val modifySuccess: p<String?> = p()
    val modifyError: p<String?> = p()
    val productCheck: p<BnProductGetInfo> = p<BnProductGetInfo>()
    val productInfo: p<BnProductGetInfo> = p<BnProductGetInfo>()
    val orderInfo: p<BnOrderInfoById?> = p()

    val imgUrl: p<BnImgUrlCloudTotal?> = p()
    val singleTotal: p<BnSingleTotal> = p()
    val pkBillOrder: p<String> = p()
    val pdfString: p<String> = p()
    val printError: p<String> = p()

    val pdfList: p<List<String>> = p()
    val pdfStrings = ArrayList<String>()
    fun loadPkBillOrder(pkBillId: Int, orderId: String) {
        ApiClient.getInstance().postJson(
            "/ops/pkbill/${pkBillId}/order/${orderId}",
            hashMapOf<String, Any>()
        )?.h(RxTransformers.ioToMain())?.h(RxTransformers.toBaseResponse())?.C(PkBillOrderCallback(view))?.let { addDisposable(it) }
    }

    inner class PkBillOrderCallback(view: LoadingView) :
        BaseObserver<BnHttpRspsBase<String>>(view) {
        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
            if (bnRsps.intCode == "0")
                pkBillOrder.j(bnRsps.objBody)
        }
    }

    inner class ProductInfoCallback(view: LoadingView) :
        BaseObserver<BnProductGetInfo>(view) {
        override fun onSuccess(bnRsps: BnProductGetInfo) {
            productInfo.j(bnRsps)
        }
    }

    inner class PrintPdfCallback(view: LoadingView) :
        BaseObserver<BnPdfData>(view) {
        @SuppressLint("NotifyDataSetChanged")
        override fun onSuccess(bnRsps: BnPdfData) {
            exportPdf(bnRsps)
        }

        override fun onError(e: Throwable?) {
            super.onError(e)
            printError.j(e?.message)
        }
    }

    inner class PrintFlagCallback(view: LoadingView, private val type:Int, private val orderId:Int) :
        BaseObserver<BnPdfData>(view) {
        @SuppressLint("NotifyDataSetChanged")
        override fun onSuccess(bnRsps: BnPdfData) {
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
            productCheck.j(bnRsps)
        }
    }

    inner class CreateOrderCallback(view: LoadingView) :
        BaseObserver<BnCreateResp>(view) {
        override fun onSuccess(bnRsps: BnCreateResp) {
            createResult.j(bnRsps)
        }

        override fun onError(e: Throwable?) {
            super.onError(e)
        }
    }

    inner class ModifyOrderCallback(view: LoadingView) :
        BaseObserver<BnHttpRspsBase<String>>(view) {
        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
            if (bnRsps.intCode == "0")
                modifySuccess.j(bnRsps.objBody)
            else
                modifyError.j(bnRsps.strMsg)
        }
    }

    inner class ImgUploadCallback(view: LoadingView) :
        BaseObserver<BnImgUrlCloudTotal>(view) {
        override fun onSuccess(resps: BnImgUrlCloudTotal) {
            imgUrl.j(resps)
        }
    }

    inner class OrderInfoCallback(view: LoadingView) :
        BaseObserver<BnOrderInfoById>(view) {
        override fun onSuccess(bnRsps: BnOrderInfoById) {
            orderInfo.j(bnRsps)
        }
    }

    inner class PcsListCallback(view: LoadingView) :
        BaseObserver<BnSingleTotal>(view) {
        override fun onSuccess(resps: BnSingleTotal) {
            singleTotal.j(resps)
        }
    }

    inner class PdfStringCallback(view: LoadingView) : BaseObserver<BnPdfString>(view) {

        @SuppressLint("NotifyDataSetChanged")
        override fun onSuccess(bnBase64: BnPdfString) {
            pdfString.j(bnBase64.pdf)
        }

    }

    // Starts a new PDF list with this document, then requests the second form of the same order
    inner class PdfExportPrintCallback(view: LoadingView, private val orderId: Int) :
        BaseObserver<BnPdfString>(view) {

        @SuppressLint("NotifyDataSetChanged")
        override fun onSuccess(bnBase64: BnPdfString) {
            pdfStrings.clear()
            pdfStrings.add(bnBase64.pdf)
            fetchOrderPdfWithFlag(orderId, 1)
        }

    }

    inner class PdfListAddCallback(view: LoadingView) :
        BaseObserver<BnPdfString>(view) {

        @SuppressLint("NotifyDataSetChanged")
        override fun onSuccess(bnBase64: BnPdfString) {
            pdfStrings.add(bnBase64.pdf)
            pdfList.j(pdfStrings)
        }

    }

    fun loadProductInfo(productId: Int) {
        ApiClient.getInstance().getJson(
            "/prd/product/$productId",
            hashMapOf()
        )?.h(RxTransformers.ioToMain())?.h(RxTransformers.parseObject(BnProductGetInfo::class.java))
            ?.C(ProductInfoCallback(view))?.let { addDisposable(it) }
    }

    fun fetchOrderPdf(orderId: Int, type: Int) {
        val pram = "BILL_ORD_ORDER_PCS"
        val pram1 = "BILL_ORD_ORDER_ORDER"

        ApiClient.getInstance().getJson(
            "/ord/order/$orderId/${if (type == 1) pram else pram1}/print",
            hashMapOf()
        )?.h(RxTransformers.ioToMain())?.h(RxTransformers.parseObject(BnPdfData::class.java))
            ?.C(PrintPdfCallback(view))?.let { addDisposable(it) }
    }

    fun fetchOrderPdfWithFlag(orderId: Int, type: Int) {
        val pram = "BILL_ORD_ORDER_PCS"
        val pram1 = "BILL_ORD_ORDER_ORDER"

        ApiClient.getInstance().getJson(
            "/ord/order/$orderId/${if (type == 0) pram else pram1}/print",
            hashMapOf()
        )?.h(RxTransformers.ioToMain())?.h(RxTransformers.parseObject(BnPdfData::class.java))
            ?.C(PrintFlagCallback(view, type, orderId))?.let { addDisposable(it) }
    }

    fun checkProductTemplate(productId: Int) {
        ApiClient.getInstance().getJson(
            "/cfg/check/template/object/type/PRODUCT/id/$productId",
            hashMapOf()
        )?.h(RxTransformers.ioToMain())?.h(RxTransformers.parseObject(BnProductGetInfo::class.java))
            ?.C(ProductCheckCallback(view))?.let { addDisposable(it) }
    }

    fun createOrder(pram: BnCreateBillPram) {
        ApiClient.getInstance().postJson("/ord/order/quick/order", pram)?.h(RxTransformers.ioToMain())
            ?.h(RxTransformers.parseObject(BnCreateResp::class.java))
            ?.C(CreateOrderCallback(view))?.let { addDisposable(it) }
    }

    fun modifyOrder(pram: BnCreateBillPram) {
        ApiClient.getInstance().putJson("/ord/order/modify/quick/order", pram)?.h(RxTransformers.ioToMain())
            ?.h(RxTransformers.toBaseResponse())
            ?.C(ModifyOrderCallback(view))?.let { addDisposable(it) }
    }

    fun loadOrderPcsList(orderId: Int) {
        ApiClient.getInstance().getJson(
            "/ord/orderPcs/list",
            hashMapOf<String, Any>().apply {
                put("orderId", orderId)
                put("noPage", "Y")
            }
        )?.h(RxTransformers.ioToMain())?.h(RxTransformers.parseObject(BnSingleTotal::class.java))
            ?.C(PcsListCallback(view))?.let { addDisposable(it) }
    }

    fun uploadImage(pram: BnUpImgPram) {
        ApiClient.getInstance().postJson("/fle/file/direct", pram)?.h(RxTransformers.ioToMain())
            ?.h(RxTransformers.parseObject(BnImgUrlCloudTotal::class.java))
            ?.C(ImgUploadCallback(view))?.let { addDisposable(it) }
    }

    fun exportPdf(pram: BnPdfData) {
        ApiClient.getInstance().postJson("/print/report/exportpdfex", hashMapOf<Any, Any>().apply {
            put("data", pram.fieldData)
            put("tpl", pram.templateData)
        })?.h(RxTransformers.ioToMain())?.h(RxTransformers.parseObject(BnPdfString::class.java))
            ?.C(PdfStringCallback(view))?.let { addDisposable(it) }
    }

    fun exportPdfAndPrint(pram: BnPdfData, orderId: Int) {
        ApiClient.getInstance().postJson("/print/report/exportpdfex", hashMapOf<Any, Any>().apply {
            put("data", pram.fieldData)
            put("tpl", pram.templateData)
        })?.h(RxTransformers.ioToMain())?.h(RxTransformers.parseObject(BnPdfString::class.java))
            ?.C(PdfExportPrintCallback(view, orderId))?.let { addDisposable(it) }
    }

    fun exportPdfToList(pram: BnPdfData) {
        ApiClient.getInstance().postJson("/print/report/exportpdfex", hashMapOf<Any, Any>().apply {
            put("data", pram.fieldData)
            put("tpl", pram.templateData)
        })?.h(RxTransformers.ioToMain())?.h(RxTransformers.parseObject(BnPdfString::class.java))
            ?.C(PdfListAddCallback(view))?.let { addDisposable(it) }
    }

    fun loadOrderInfo(orderId: Int) {
        ApiClient.getInstance().getJson(
            "/ord/order/$orderId/infos",
            hashMapOf()
        )?.h(RxTransformers.ioToMain())?.h(RxTransformers.parseObject(BnOrderInfoById::class.java))
            ?.C(OrderInfoCallback(view))?.let { addDisposable(it) }
    }
}
