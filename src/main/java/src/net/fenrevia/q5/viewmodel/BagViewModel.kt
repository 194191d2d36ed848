package net.fenrevia.q5.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.p
import com.alibaba.fastjson.JSON
import net.fenrevia.libroot.b.ApiClient
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.libroot.model.BnHttpRspsBase
import net.fenrevia.q5.model.resp.BnBagDetail
import net.fenrevia.q5.model.resp.BnBagPrint
import net.fenrevia.q5.model.resp.BnBagScan
import net.fenrevia.q5.model.resp.BnDiaoyongResp
import net.fenrevia.q5.model.resp.BnPdfString
import org.json.JSONObject

class BagViewModel : BaseViewModel<LoadingView>() {
    // 包数据
    val bagByNo = p<BnBagDetail>()

    // 包扫描
    val scanDetail = p<BnBagDetail>()

    // 校验规则
    val ruleResultFirst = p<String>()
    val ruleResultSecond = p<String>()

    // 包扫描列表
    val bagScans = p<List<BnBagScan>>()

    // 关闭包
    val closeSuccess = p<String>()

    // 查询集包详情
    val packageDetail = p<BnBagDetail>()

    // 查询分拣规则
    val sortingRuleDetail = p<BnBagDetail>()

    // 呼叫表
    val callTable = p<List<BnDiaoyongResp>>()

    // 导出的PDF数据
    val pdfList = p<List<String>>()

    val errorMsg = p<String>()

    val printEmptyMsg = p<String>()
    val bagErrorMsg = p<String>()
    val scanErrorMsg = p<String>()
    val closeErrorMsg = p<String>()

    /**
     * 打印包标签
     */
    fun printBags(templateId: Int, dabagIds: List<Long>) {
        val params: MutableMap<String, Any> = HashMap()
        params["currentSelectTemplateId"] = templateId
        params["dabagIds"] = dabagIds
        params["printType"] = "BILL_OPS_DABAG"

        ApiClient.getInstance().postJson("/ops/dabag/list/print", params)
            ?.h(RxTransformers.ioToMain())
            ?.h(RxTransformers.parseObject(BnBagPrint::class.java))
            ?.C(object : BaseObserver<BnBagPrint?>(null) {
                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(bnRsps: BnBagPrint?) {
                    pdfPaths.clear()

                    if (bnRsps!!.PRINT_LABEL.items.isEmpty()) {
                        printEmptyMsg.j("")
                    } else {
                        val mapList = ArrayList<Map<String, String>>()

                        val tplMap = parseJson(bnRsps.PRINT_LABEL.items[0]?.value!!)

                        for (item in bnRsps.PRINT_LABEL.items) {
                            val map: MutableMap<String, String> = HashMap()
                            map["data"] = item?.label!!
                            map["tpl"] = tplMap[item.id.toString()]!!
                            mapList.add(map)
                        }
                        exportPdf(mapList)
                    }
                }
            })?.let {
                addDisposable(
                    it
                )
            }
    }

    /**
     * 将JSON对象的各个键值转为字符串Map
     */
    fun parseJson(jsonString: String): HashMap<String, String> {
        val map = HashMap<String, String>()
        val jsonObject = JSONObject(jsonString)

        val it: Iterator<*> = jsonObject.keys()

        while (it.hasNext()) {
            val key = it.next() as String
            val value = jsonObject.getString(key)

            map[key] = value
        }

        return map
    }

    val pdfPaths = ArrayList<String>()

    /**
     * 逐个导出打印PDF
     */
    fun exportPdf(list: ArrayList<Map<String, String>>) {
        ApiClient.getInstance().postJson("/print/report/exportpdfex", list[0])
            ?.h(RxTransformers.ioToMain())
            ?.h(RxTransformers.parseObject(BnPdfString::class.java))
            ?.C(object : BaseObserver<BnPdfString?>(view) {
                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(bnBase64: BnPdfString?) {
                    pdfPaths.add(bnBase64!!.pdf)
                    list.removeAt(0)

                    if (list.size != 0) {
                        exportPdf(list)
                    } else {
                        pdfList.j(pdfPaths)
                    }
                }
            })?.let {
                addDisposable(
                    it
                )
            }
    }

    /**
     * 根据扫描号查询包数据
     */
    fun queryBagByNo(scanNo: String) {
        val params: MutableMap<String, Any> = HashMap()
        params["scanNo"] = scanNo

        ApiClient.getInstance().getJson("/ops/dabag/by/no", params)
            ?.h(RxTransformers.ioToMain())
            ?.h(RxTransformers.toBaseResponse())
            ?.C(object : BaseObserver<BnHttpRspsBase<String>>(view) {
                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
                    if (bnRsps.intCode == "0") {
                        if (bnRsps.objBody != "") {
                            val detailResp = JSON.parseObject(
                                bnRsps.objBody as String,
                                BnBagDetail::class.java
                            )
                            bagByNo.j(detailResp)
                        } else {
                            bagErrorMsg.j("bagError")
                        }
                    } else {
                        bagErrorMsg.j(bnRsps.strMsg)
                    }
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    errorMsg.j(e?.message.toString())
                }
            })?.let {
                addDisposable(
                    it
                )
            }
    }

    /**
     * 查询集包详情
     */
    fun queryPackage(id: Int) {
        val params: MutableMap<String, Any> = HashMap()
        params["pkgId"] = id

        ApiClient.getInstance().getJson("/ops/pkage/$id", params)
            ?.h(RxTransformers.ioToMain())
            ?.h(RxTransformers.toBaseResponse())
            ?.C(object : BaseObserver<BnHttpRspsBase<String>>(view) {
                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
                    if (bnRsps.intCode == "0") {
                        val detailResp = JSON.parseObject(
                            bnRsps.objBody as String,
                            BnBagDetail::class.java
                        )
                        packageDetail.j(detailResp)
                    } else {
                        errorMsg.j(bnRsps.strMsg)
                    }
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    errorMsg.j(e?.message.toString())
                }
            })?.let {
                addDisposable(
                    it
                )
            }
    }

    /**
     * 查询呼叫表
     */
    fun queryCallTable() {
        val params: MutableMap<String, Any> = HashMap()
        params["noisoBillCategoryCode"] = "BILL_OPS_DABAG"

        ApiClient.getInstance().getJson("/tsk/bill/template/company/calltable", params)
            ?.h(RxTransformers.ioToMain())
            ?.h(RxTransformers.parseList(BnDiaoyongResp::class.java))
            ?.C(object : BaseObserver<List<BnDiaoyongResp>>(null) {
                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(bnRsps: List<BnDiaoyongResp>) {
                    callTable.j(bnRsps)
                }
            })?.let {
                addDisposable(
                    it
                )
            }
    }

    /**
     * 查询分拣规则
     */
    fun querySortingRule(id: Long) {
        val params: MutableMap<String, Any> = HashMap()

        ApiClient.getInstance().getJson("/ops/dabag/$id/sortingRule", params)
            ?.h(RxTransformers.ioToMain())
            ?.h(RxTransformers.toBaseResponse())
            ?.C(object : BaseObserver<BnHttpRspsBase<String>>(view) {
                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
                    if (bnRsps.intCode == "0") {
                        val detailResp = JSON.parseObject(
                            bnRsps.objBody as String,
                            BnBagDetail::class.java
                        )
                        sortingRuleDetail.j(detailResp)
                    } else {
                        errorMsg.j(bnRsps.strMsg)
                    }
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    errorMsg.j(e?.message.toString())
                }
            })?.let {
                addDisposable(
                    it
                )
            }
    }

    /**
     * 查询扫描列表
     */
    fun queryScanList(id: Long) {
        val params: MutableMap<String, Any> = HashMap()

        ApiClient.getInstance().getJson("/ops/dabag/scan/$id/list", params)
            ?.h(RxTransformers.ioToMain())
            ?.h(RxTransformers.parseList(BnBagScan::class.java))
            ?.C(object : BaseObserver<List<BnBagScan>>(view) {
                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(bnRsps: List<BnBagScan>) {
                    bagScans.j(bnRsps)
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    errorMsg.j(e?.message.toString())
                }
            })?.let {
                addDisposable(
                    it
                )
            }
    }

    /**
     * 扫码提交包扫描
     */
    fun submitScan(
        daBagId: Long,
        scanNo: String,
        isValidateRefno: String,
        refno: String
    ) {
        val params: MutableMap<String, Any> = HashMap()
        params["daBagId"] = daBagId
        params["scanNo"] = scanNo
        params["isValidateRefno"] = isValidateRefno
        params["refno"] = refno
        params["isFristCreate"] = "N"
        params["isPackage"] = "N"

        ApiClient.getInstance().postJson("/ops/dabag/scan", params)
            ?.h(RxTransformers.ioToMain())
            ?.h(RxTransformers.toBaseResponse())
            ?.C(object : BaseObserver<BnHttpRspsBase<String>>(view) {
                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
                    if (bnRsps.intCode == "0") {
                        val detailResp = JSON.parseObject(
                            bnRsps.objBody as String,
                            BnBagDetail::class.java
                        )
                        scanDetail.j(detailResp)
                    } else {
                        scanErrorMsg.j(bnRsps.strMsg)
                    }
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    errorMsg.j(e?.message.toString())
                }
            })?.let {
                addDisposable(
                    it
                )
            }
    }

    /**
     * 关闭包
     */
    fun closeBag(id: Long) {
        val params: MutableMap<String, Any> = HashMap()

        ApiClient.getInstance().putJson("/ops/dabag/$id/close", params)
            ?.h(RxTransformers.ioToMain())
            ?.h(RxTransformers.toBaseResponse())
            ?.C(object : BaseObserver<BnHttpRspsBase<String>>(view) {
                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
                    if (bnRsps.intCode == "0") {
                        closeSuccess.j("")
                    } else {
                        closeErrorMsg.j(bnRsps.strMsg)
                    }
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    errorMsg.j(e?.message.toString())
                }
            })?.let {
                addDisposable(
                    it
                )
            }
    }

    /**
     * 校验录入单号
     */
    fun validateRule(inputNumber: String, type: String) {
        val params: MutableMap<String, Any> = HashMap()
        params["scanScene"] = "BIZ"
        params["noType"] = "ORDER_NO"
        params["inputNumber"] = inputNumber

        ApiClient.getInstance().postJson("/ops/no/rule/valid/rule", params)
            ?.h(RxTransformers.ioToMain())
            ?.h(RxTransformers.toBaseResponse())
            ?.C(object : BaseObserver<BnHttpRspsBase<String>>(view) {
                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
                    if (bnRsps.intCode == "0") {
                        val refno = bnRsps.objBody as String

                        if (type == "1") {
                            // 第一次校验结果
                            ruleResultFirst.j(refno)
                        } else {
                            // 第二次校验结果
                            ruleResultSecond.j(refno)
                        }
                    } else {
                        errorMsg.j(bnRsps.strMsg)
                    }
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    errorMsg.j(e?.message.toString())
                }
            })?.let {
                addDisposable(
                    it
                )
            }
    }
}
