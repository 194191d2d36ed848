/*
 * Wraps the bag screens' server calls (bag lookup, scan submission, closing a bag, package and
 * sorting-rule queries, call table, order-number validation and label printing) and publishes each
 * result through its own LiveData. Each method builds a params map, sends it through ApiClient,
 * applies the RxTransformers chain and hands the subscription to addDisposable. Responses wrapped
 * in BnHttpRspsBase count as success only when intCode is "0"; the body string is then parsed with
 * fastjson, and otherwise strMsg goes to an error LiveData. Printing is a two-stage chain:
 * printBags builds one request map per label, then exportPdf sends them one at a time and collects
 * the returned PDF strings in the shared pdfPaths list.
 */
package net.fenrevia.q5.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSON
import net.fenrevia.libroot.http.ApiClient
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
    val bagByNo = MutableLiveData<BnBagDetail>()

    // 包扫描
    val scanDetail = MutableLiveData<BnBagDetail>()

    // 校验规则
    val ruleResultFirst = MutableLiveData<String>()
    /**
     * ruleResultFirst receives the body from validateRule when type is "1"; ruleResultSecond
     * receives it for any other type value.
     */
    val ruleResultSecond = MutableLiveData<String>()

    // 包扫描列表
    val bagScans = MutableLiveData<List<BnBagScan>>()

    // 关闭包
    val closeSuccess = MutableLiveData<String>()

    // 查询集包详情
    val packageDetail = MutableLiveData<BnBagDetail>()

    // 查询分拣规则
    val sortingRuleDetail = MutableLiveData<BnBagDetail>()

    // 呼叫表
    val callTable = MutableLiveData<List<BnDiaoyongResp>>()

    // 导出的PDF数据
    val pdfList = MutableLiveData<List<String>>()

    /**
     * Receives thrown errors from every observer that overrides onError, and also the server
     * message for failed package, sorting-rule and validation replies; a null exception message
     * arrives as the text "null".
     */
    val errorMsg = MutableLiveData<String>()

    /**
     * The rest carry specific cases: an empty print result, a failed bag lookup, a rejected scan
     * and a rejected close, each separate from errorMsg.
     */
    val printEmptyMsg = MutableLiveData<String>()
    val bagErrorMsg = MutableLiveData<String>()
    val scanErrorMsg = MutableLiveData<String>()
    val closeErrorMsg = MutableLiveData<String>()

    /**
     * 打印包标签
     */
    fun printBags(templateId: Int, dabagIds: List<Long>) {
        val params: MutableMap<String, Any> = HashMap()
        // templateId and the bag ids go into the JSON body; printType is fixed to the bag bill
        // category, the same code queryCallTable sends.
        params["currentSelectTemplateId"] = templateId
        params["dabagIds"] = dabagIds
        params["printType"] = "BILL_OPS_DABAG"

        ApiClient.getInstance().postJson("/ops/dabag/list/print", params)
            ?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.parseObject(BnBagPrint::class.java))
            ?.subscribeWith(object : BaseObserver<BnBagPrint?>(null) {
                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(bnRsps: BnBagPrint?) {
                    // Resets the PDF results of any earlier print before the new export chain
                    // starts appending to them.
                    pdfPaths.clear()

                    // An empty label list posts an empty string, so observers react to the event
                    // itself and not to the value.
                    if (bnRsps!!.PRINT_LABEL.items.isEmpty()) {
                        printEmptyMsg.setValue("")
                    } else {
                        val mapList = ArrayList<Map<String, String>>()

                        // Only the first item's value is read: it holds a JSON object that maps
                        // each item id to its template, and every item looks up its own template
                        // there.
                        val tplMap = parseJson(bnRsps.PRINT_LABEL.items[0]?.value!!)

                        // For example, items with ids 7 and 9 and a first value of
                        // {"7":"A","9":"B"} give [{data: label7, tpl: "A"}, {data: label9, tpl:
                        // "B"}]; an id missing from the map makes the !! on the lookup throw.
                        for (item in bnRsps.PRINT_LABEL.items) {
                            val map: MutableMap<String, String> = HashMap()
                            map["data"] = item?.label!!
                            map["tpl"] = tplMap[item.id.toString()]!!
                            mapList.add(map)
                        }
                        // mapList always has at least one entry here, which exportPdf needs
                        // because it reads list[0] at once.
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
        // JSONObject throws a JSONException when the text is not a JSON object.
        val jsonObject = JSONObject(jsonString)

        val it: Iterator<*> = jsonObject.keys()

        while (it.hasNext()) {
            val key = it.next() as String
            // getString also turns non-string values into text, so {"3":12} gives "3" -> "12" and
            // nested objects come back as their JSON text.
            val value = jsonObject.getString(key)

            map[key] = value
        }

        return map
    }

    /**
     * Holds the PDF strings in request order; printBags clears it and exportPdf appends to it, so
     * only one print chain should run at a time.
     */
    val pdfPaths = ArrayList<String>()

    /**
     * 逐个导出打印PDF
     */
    fun exportPdf(list: ArrayList<Map<String, String>>) {
        // Sends only the head of the list; the remaining maps are sent one by one from onSuccess,
        // so at most one export request is open at a time.
        ApiClient.getInstance().postJson("/print/report/exportpdfex", list[0])
            ?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.parseObject(BnPdfString::class.java))
            ?.subscribeWith(object : BaseObserver<BnPdfString?>(view) {
                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(bnBase64: BnPdfString?) {
                    // Appending before the recursive call keeps pdfPaths in the same order as the
                    // list printBags built.
                    pdfPaths.add(bnBase64!!.pdf)
                    // Removes the entry just exported from the caller's list, so each call shrinks
                    // the list by one until it is empty.
                    list.removeAt(0)

                    // With three maps this sends three requests and sets pdfList once, after the
                    // third reply; if a request fails, the chain stops and pdfList is not set.
                    if (list.size != 0) {
                        exportPdf(list)
                    } else {
                        // pdfList receives the pdfPaths object itself, not a copy, so the clear()
                        // in the next printBags call also empties the list that observers already
                        // hold.
                        pdfList.setValue(pdfPaths)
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
            ?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.toBaseResponse())
            ?.subscribeWith(object : BaseObserver<BnHttpRspsBase<String>>(view) {
                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
                    // intCode is compared as a string; any value other than "0" counts as a
                    // business failure, and its strMsg goes to bagErrorMsg.
                    if (bnRsps.intCode == "0") {
                        // A success with an empty body means no bag was found for the scan number,
                        // which is reported with the fixed marker "bagError" instead of a server
                        // message.
                        if (bnRsps.objBody != "") {
                            val detailResp = JSON.parseObject(
                                bnRsps.objBody as String,
                                BnBagDetail::class.java
                            )
                            bagByNo.setValue(detailResp)
                        } else {
                            bagErrorMsg.setValue("bagError")
                        }
                    } else {
                        bagErrorMsg.setValue(bnRsps.strMsg)
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // super.onError runs first so the base observer keeps its own handling; the
                    // message then goes to errorMsg for the screen.
                    errorMsg.setValue(e?.message.toString())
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
        // The id is placed in the URL path and also put in params as pkgId.
        params["pkgId"] = id

        ApiClient.getInstance().getJson("/ops/pkage/$id", params)
            ?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.toBaseResponse())
            ?.subscribeWith(object : BaseObserver<BnHttpRspsBase<String>>(view) {
                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
                    // Unlike queryBagByNo, an empty success body is not checked here and goes
                    // straight to fastjson.
                    if (bnRsps.intCode == "0") {
                        val detailResp = JSON.parseObject(
                            bnRsps.objBody as String,
                            BnBagDetail::class.java
                        )
                        packageDetail.setValue(detailResp)
                    } else {
                        errorMsg.setValue(bnRsps.strMsg)
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    errorMsg.setValue(e?.message.toString())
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
        // Asks for the call table of the bag bill category; this observer gets null instead of
        // view and has no onError override, so failures never reach errorMsg.
        params["noisoBillCategoryCode"] = "BILL_OPS_DABAG"

        ApiClient.getInstance().getJson("/tsk/bill/template/company/calltable", params)
            ?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.parseList(BnDiaoyongResp::class.java))
            ?.subscribeWith(object : BaseObserver<List<BnDiaoyongResp>>(null) {
                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(bnRsps: List<BnDiaoyongResp>) {
                    callTable.setValue(bnRsps)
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
        // The bag id travels only in the path, so the params map stays empty.
        val params: MutableMap<String, Any> = HashMap()

        ApiClient.getInstance().getJson("/ops/dabag/$id/sortingRule", params)
            ?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.toBaseResponse())
            ?.subscribeWith(object : BaseObserver<BnHttpRspsBase<String>>(view) {
                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
                    if (bnRsps.intCode == "0") {
                        val detailResp = JSON.parseObject(
                            bnRsps.objBody as String,
                            BnBagDetail::class.java
                        )
                        sortingRuleDetail.setValue(detailResp)
                    } else {
                        errorMsg.setValue(bnRsps.strMsg)
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    errorMsg.setValue(e?.message.toString())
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

        // The list is parsed by parseList and posted as it arrives; an empty list is posted like
        // any other.
        ApiClient.getInstance().getJson("/ops/dabag/scan/$id/list", params)
            ?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.parseList(BnBagScan::class.java))
            ?.subscribeWith(object : BaseObserver<List<BnBagScan>>(view) {
                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(bnRsps: List<BnBagScan>) {
                    bagScans.setValue(bnRsps)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    errorMsg.setValue(e?.message.toString())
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
        // These two flags are always sent as "N" from this screen; only the bag id, scan number
        // and reference-number fields vary per call.
        params["isFristCreate"] = "N"
        params["isPackage"] = "N"

        ApiClient.getInstance().postJson("/ops/dabag/scan", params)
            ?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.toBaseResponse())
            ?.subscribeWith(object : BaseObserver<BnHttpRspsBase<String>>(view) {
                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
                    if (bnRsps.intCode == "0") {
                        val detailResp = JSON.parseObject(
                            bnRsps.objBody as String,
                            BnBagDetail::class.java
                        )
                        // The parsed bag detail after the scan goes to scanDetail; a rejected scan
                        // sends the server message to scanErrorMsg instead.
                        scanDetail.setValue(detailResp)
                    } else {
                        scanErrorMsg.setValue(bnRsps.strMsg)
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    errorMsg.setValue(e?.message.toString())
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

        // Closing uses PUT with an empty body; the bag id is given only in the path.
        ApiClient.getInstance().putJson("/ops/dabag/$id/close", params)
            ?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.toBaseResponse())
            ?.subscribeWith(object : BaseObserver<BnHttpRspsBase<String>>(view) {
                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
                    if (bnRsps.intCode == "0") {
                        // LiveData's setValue notifies observers even when the value is the same,
                        // so repeated closes each fire with the empty string.
                        closeSuccess.setValue("")
                    } else {
                        closeErrorMsg.setValue(bnRsps.strMsg)
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    errorMsg.setValue(e?.message.toString())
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
        // The scene and number type are fixed, so every check is an order-number check in the
        // business scene, whichever caller uses it.
        params["noType"] = "ORDER_NO"
        params["inputNumber"] = inputNumber

        ApiClient.getInstance().postJson("/ops/no/rule/valid/rule", params)
            ?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.toBaseResponse())
            ?.subscribeWith(object : BaseObserver<BnHttpRspsBase<String>>(view) {
                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
                    if (bnRsps.intCode == "0") {
                        val refno = bnRsps.objBody as String

                        // type picks the target: "1" goes to ruleResultFirst, and any other value,
                        // such as "2", goes to ruleResultSecond.
                        if (type == "1") {
                            // 第一次校验结果
                            ruleResultFirst.setValue(refno)
                        } else {
                            // 第二次校验结果
                            ruleResultSecond.setValue(refno)
                        }
                    } else {
                        errorMsg.setValue(bnRsps.strMsg)
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    errorMsg.setValue(e?.message.toString())
                }
            })?.let {
                addDisposable(
                    it
                )
            }
    }
}
