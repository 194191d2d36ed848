/*
 * Issues the pickup-order network calls: task and order details, drivers, images, operation traces
 * and contact numbers, plus the receive, transfer, cancel, bind and pickup-time actions. Every
 * request method follows one path. It builds a parameter map or body, gets a call from the
 * ApiClient singleton, composes ioToMain with either a parsing transformer or toBaseResponse,
 * subscribes a nested BaseObserver that holds this view model, and passes that observer to
 * addDisposable. Parsed callbacks publish their object or list straight into a MutableLiveData,
 * while most toBaseResponse callbacks publish only when intCode is "0". downloadImages is the only
 * chain whose callback calls back into the view model to issue further requests.
 */
package net.fenrevia.q5.viewmodel

import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSON
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.libroot.model.BnHttpRspsBase
import net.fenrevia.q5.model.pram.BnTransPram
import net.fenrevia.q5.model.pram.BnUpImgFilePram
import net.fenrevia.q5.model.resp.BnDriver
import net.fenrevia.q5.model.resp.BnPickMesTrack
import net.fenrevia.q5.model.resp.BnPickOrderDetailResp

/**
 * 提货订单视图模型
 *
 * 管理提货订单详情、司机列表、图片、轨迹以及接单、转派、取消等操作。
 */
class PickOrderViewModel : BaseViewModel<LoadingView>() {

    val orderDetail = MutableLiveData<BnPickOrderDetailResp>()
    val imageList = MutableLiveData<List<BnUpImgFilePram>>()
    val downloadedImages = MutableLiveData<List<BnUpImgFilePram>>()
    val taskDetail = MutableLiveData<BnPickOrderDetailResp>()
    /**
     * transferStatus, receiveStatus, cancelStatus and orderBindStatus are set to "OK" only when
     * the response intCode is "0". pickupTimeStatus is set to an empty string instead, so its
     * observers should react to the emission rather than compare the value.
     */
    val orderBindStatus = MutableLiveData<String>()
    val traceList = MutableLiveData<List<BnPickMesTrack>>()
    val orderInfo = MutableLiveData<BnPickOrderDetailResp>()
    val transferStatus = MutableLiveData<String>()
    val receiveStatus = MutableLiveData<String>()
    /**
     * Shared by transferOrder, cancelOrders and updatePickupTime, which each write the server's
     * strMsg here on a non-"0" code. An observer cannot tell from the value alone which request
     * failed.
     */
    val errorMessage = MutableLiveData<String>()
    val cancelStatus = MutableLiveData<String>()
    val driverList = MutableLiveData<List<BnDriver>>()
    val pickupTimeStatus = MutableLiveData<String>()
    val telNumber = MutableLiveData<String>()

    /**
     * 加载提货订单任务详情
     *
     * @param id 订单 ID
     */
    fun loadTaskDetail(id: Int) {
        val paramMap = HashMap<String, Any>()
        // Same endpoint as loadOrderDetail, but the result goes to taskDetail instead of
        // orderDetail, so the two differ only in which observers they notify.
        val call = ApiClient.getInstance().getJson("/ops/pkbillTask/app/${id}/detail", paramMap)
        // A null call skips the request silently and leaves the target LiveData unchanged; the
        // same pattern recurs in every request method below.
        if (call != null) {
            val callback = TaskDetailCallback(view, this)
            call.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseObject<BnPickOrderDetailResp>(BnPickOrderDetailResp::class.java))
                .subscribe(callback)
            addDisposable(callback)
        }
    }

    class TaskDetailCallback(view: LoadingView?, private val pickOrderViewModel: PickOrderViewModel) :
        BaseObserver<BnPickOrderDetailResp>(view) {
        override fun onSuccess(bnRsps: BnPickOrderDetailResp) {
            pickOrderViewModel.taskDetail.setValue(bnRsps)
        }
    }

    /**
     * 加载司机列表
     */
    fun loadDriverList() {
        val paramMap = HashMap<String, Any>()
        // Sends the fixed tableName "org_emp" with the request and parses the reply as a list of
        // BnDriver.
        paramMap["tableName"] = "org_emp"
        val call = ApiClient.getInstance().getJson("/org/emp/calltable", paramMap)
        if (call != null) {
            val callback = DriverListCallback(view, this)
            call.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseList<BnDriver>(BnDriver::class.java))
                .subscribe(callback)
            addDisposable(callback)
        }
    }

    class DriverListCallback(view: LoadingView?, private val pickOrderViewModel: PickOrderViewModel) :
        BaseObserver<List<BnDriver>>(view) {
        override fun onSuccess(bnRsps: List<BnDriver>) {
            pickOrderViewModel.driverList.setValue(bnRsps)
        }
    }

    /**
     * 加载图片列表
     *
     * @param ids 文件 ID 列表
     */
    fun loadImages(ids: List<Long>) {
        val paramMap = HashMap<String, Any>()
        paramMap["ids"] = ids
        // Sends all IDs in one POST body and publishes the parsed list to imageList, unlike
        // downloadImages, which fetches one file per request.
        val call = ApiClient.getInstance().postJson("/ops/file/list", paramMap)
        if (call != null) {
            val callback = ImageListCallback(view, this)
            call.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseList<BnUpImgFilePram>(BnUpImgFilePram::class.java))
                .subscribe(callback)
            addDisposable(callback)
        }
    }

    class ImageListCallback(view: LoadingView?, private val pickOrderViewModel: PickOrderViewModel) :
        BaseObserver<List<BnUpImgFilePram>>(view) {
        override fun onSuccess(bnRsps: List<BnUpImgFilePram>) {
            pickOrderViewModel.imageList.setValue(bnRsps)
        }
    }

    /**
     * 下载图片
     *
     * @param ids 待下载的文件 ID 列表 (递归)
     * @param imgList 已下载的图片列表
     */
    fun downloadImages(ids: ArrayList<Long>, imgList: ArrayList<BnUpImgFilePram>) {
        val paramMap = HashMap<String, Any>()
        // ids[0] is read without a check, so ids must be non-empty. Only the first ID is fetched
        // per call, and ImageDownloadCallback drives the rest.
        val call = ApiClient.getInstance().getJson("/fle/file/download/${ids[0]}", paramMap)
        if (call != null) {
            val callback = ImageDownloadCallback(view, this, ids, imgList)
            call.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseObject<BnUpImgFilePram>(BnUpImgFilePram::class.java))
                .subscribe(callback)
            addDisposable(callback)
        }
    }

    /**
     * Drives the sequential download: each success removes the head ID, appends the result, and
     * then either publishes or starts the next request with the same two lists. For ids [5, 9],
     * file 5 is fetched, ids becomes [9] and the list holds one item. Then file 9 is fetched, ids
     * becomes empty and downloadedImages receives both items. Both lists are the caller's own
     * ArrayList instances, mutated in place.
     */
    class ImageDownloadCallback(
        view: LoadingView?,
        private val pickOrderViewModel: PickOrderViewModel,
        private val fileIds: ArrayList<Long>,
        private val downloadedList: ArrayList<BnUpImgFilePram>
    ) : BaseObserver<BnUpImgFilePram>(view) {
        override fun onSuccess(bnRsps: BnUpImgFilePram) {
            // Removing the head before recursing is what advances the chain; without it the same
            // ID would be requested again endlessly.
            fileIds.removeAt(0)
            downloadedList.add(bnRsps)
            if (fileIds.isEmpty()) {
                // If any request fails, onSuccess is not reached, so the chain stops, nothing is
                // published, and fileIds still holds the IDs not yet downloaded.
                pickOrderViewModel.downloadedImages.setValue(downloadedList)
            } else {
                // Each step subscribes a new callback and adds another disposable, so n IDs
                // produce n requests one after another, never in parallel.
                pickOrderViewModel.downloadImages(fileIds, downloadedList)
            }
        }
    }

    /**
     * 加载订单信息
     *
     * @param id 订单 ID
     */
    fun loadOrderInfo(id: Int) {
        val paramMap = HashMap<String, Any>()
        // The reply is kept as a raw BnHttpRspsBase<String> rather than parsed by a transformer;
        // OrderInfoCallback parses objBody itself.
        val call = ApiClient.getInstance().getJson("/ops/pkbillTask/app/${id}/order", paramMap)
        if (call != null) {
            val callback = OrderInfoCallback(view, this)
            call.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.toBaseResponse())
                .subscribe(callback)
            addDisposable(callback)
        }
    }

    class OrderInfoCallback(view: LoadingView?, private val pickOrderViewModel: PickOrderViewModel) :
        BaseObserver<BnHttpRspsBase<String>>(view) {
        override fun onSuccess(bnBase: BnHttpRspsBase<String>) {
            // Unlike the status callbacks, intCode is not checked here; only objBody decides what
            // is published.
            val jsonStr = bnBase.objBody
            // An empty body publishes a fresh BnPickOrderDetailResp, so observers still get a
            // value. A non-empty body that fastjson parses to null publishes nothing.
            if (jsonStr.isNotEmpty()) {
                val detailResp = JSON.parseObject(jsonStr, BnPickOrderDetailResp::class.java)
                if (detailResp != null) {
                    pickOrderViewModel.orderInfo.setValue(detailResp)
                }
            } else {
                pickOrderViewModel.orderInfo.setValue(BnPickOrderDetailResp())
            }
        }
    }

    /**
     * 加载订单轨迹列表
     *
     * @param id 订单 ID
     */
    fun loadTraceList(id: Int) {
        val paramMap = HashMap<String, Any>()
        // The ID travels both in the path and in the parameter map, together with the fixed
        // tableName "ops_pkbill".
        paramMap["id"] = id
        paramMap["tableName"] = "ops_pkbill"
        val call = ApiClient.getInstance().getJson("/log/operate/log/table/${id}/list", paramMap)
        if (call != null) {
            val callback = TraceListCallback(view, this)
            call.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseList<BnPickMesTrack>(BnPickMesTrack::class.java))
                .subscribe(callback)
            addDisposable(callback)
        }
    }

    class TraceListCallback(view: LoadingView?, private val pickOrderViewModel: PickOrderViewModel) :
        BaseObserver<List<BnPickMesTrack>>(view) {
        override fun onSuccess(bnRsps: List<BnPickMesTrack>) {
            pickOrderViewModel.traceList.setValue(bnRsps)
        }
    }

    /**
     * 接单
     *
     * @param id 任务 ID
     */
    fun receiveOrders(id: Int) {
        val paramMap = HashMap<String, Any>()
        paramMap["id"] = id
        val call = ApiClient.getInstance().putJson("/ops/pkbillTask/app/receivingOrders", paramMap)
        if (call != null) {
            val callback = ReceiveOrdersCallback(view, this)
            call.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.toBaseResponse())
                .subscribe(callback)
            addDisposable(callback)
        }
    }

    class ReceiveOrdersCallback(view: LoadingView?, private val pickOrderViewModel: PickOrderViewModel) :
        BaseObserver<BnHttpRspsBase<String>>(view) {
        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
            // intCode is compared as a string. Any other code leaves receiveStatus unchanged and
            // sets no errorMessage.
            if (bnRsps.intCode == "0") {
                pickOrderViewModel.receiveStatus.setValue("OK")
            }
        }
    }

    /**
     * 转派订单
     *
     * @param pram 转派参数
     */
    fun transferOrder(pram: BnTransPram) {
        // The BnTransPram object is passed as the request body directly instead of a parameter
        // map.
        val call = ApiClient.getInstance().putJson("/ops/pkbillTask/app/transfer", pram)
        if (call != null) {
            val callback = TransferCallback(view, this)
            call.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.toBaseResponse())
                .subscribe(callback)
            addDisposable(callback)
        }
    }

    class TransferCallback(view: LoadingView?, private val pickOrderViewModel: PickOrderViewModel) :
        BaseObserver<BnHttpRspsBase<String>>(view) {
        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
            if (bnRsps.intCode == "0") {
                pickOrderViewModel.transferStatus.setValue("OK")
            } else {
                pickOrderViewModel.errorMessage.setValue(bnRsps.strMsg)
            }
        }
    }

    /**
     * 获取联系电话
     *
     * @param id 订单 ID
     * @param type 是否为创建人订单联系方式
     */
    fun loadTelNumber(id: Int, type: String) {
        val paramMap = HashMap<String, Any>()
        paramMap["pkbillId"] = id
        // type is sent unchanged as isCreateUser, so the caller supplies the exact string value.
        paramMap["isCreateUser"] = type
        val call = ApiClient.getInstance().getJson("/ops/pkbillTask/app/pkbill/tel", paramMap)
        if (call != null) {
            val callback = TelCallback(view, this)
            call.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.toBaseResponse())
                .subscribe(callback)
            addDisposable(callback)
        }
    }

    class TelCallback(view: LoadingView?, private val pickOrderViewModel: PickOrderViewModel) :
        BaseObserver<BnHttpRspsBase<String>>(view) {
        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
            if (bnRsps.intCode == "0") {
                // objBody is published as the number itself; a non-"0" code leaves telNumber
                // unchanged.
                pickOrderViewModel.telNumber.setValue(bnRsps.objBody)
            }
        }
    }

    /**
     * 取消订单
     *
     * @param id 任务 ID
     * @param orderIds 订单 ID 列表
     */
    fun cancelOrders(id: Int, orderIds: List<Int>) {
        val paramMap = HashMap<String, Any>()
        paramMap["id"] = id
        // Uses a DELETE carrying both the task id and the list of order IDs; an empty orderIds
        // list is sent as is.
        paramMap["orderIdList"] = orderIds
        val call = ApiClient.getInstance().deleteJson("/ops/pkbill/batch/cancel/order", paramMap)
        if (call != null) {
            val callback = CancelOrdersCallback(view, this)
            call.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.toBaseResponse())
                .subscribe(callback)
            addDisposable(callback)
        }
    }

    class CancelOrdersCallback(view: LoadingView?, private val pickOrderViewModel: PickOrderViewModel) :
        BaseObserver<BnHttpRspsBase<String>>(view) {
        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
            if (bnRsps.intCode == "0") {
                pickOrderViewModel.cancelStatus.setValue("OK")
            } else {
                pickOrderViewModel.errorMessage.setValue(bnRsps.strMsg)
            }
        }
    }

    /**
     * 绑定订单
     *
     * @param id 关联订单 ID
     * @param orderId 绑定的订单 ID
     */
    fun bindOrder(id: Int, orderId: String) {
        val paramMap = HashMap<String, Any>()
        // Both IDs go into the path, and the parameter map stays empty.
        val call = ApiClient.getInstance().postJson("/ops/pkbill/$id/order/$orderId", paramMap)
        if (call != null) {
            val callback = BindOrderCallback(view, this)
            call.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.toBaseResponse())
                .subscribe(callback)
            addDisposable(callback)
        }
    }

    class BindOrderCallback(view: LoadingView?, private val pickOrderViewModel: PickOrderViewModel) :
        BaseObserver<BnHttpRspsBase<String>>(view) {
        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
            // As with receiving, a failed bind sets neither orderBindStatus nor errorMessage.
            if (bnRsps.intCode == "0") {
                pickOrderViewModel.orderBindStatus.setValue("OK")
            }
        }
    }

    /**
     * 更新提货时间
     *
     * @param id 订单 ID
     * @param startTime 开始时间
     * @param endTime 结束时间
     */
    fun updatePickupTime(id: Int, startTime: Long, endTime: Long) {
        val paramMap = HashMap<String, Any>()
        paramMap["id"] = id
        paramMap["apptPickupDatetime"] = startTime
        // Both timestamps are sent unchanged, with no check that startTime precedes endTime.
        paramMap["endPickupDatetime"] = endTime
        val call = ApiClient.getInstance().putJson("/ops/pkbill/app/pickupTime", paramMap)
        if (call != null) {
            val callback = PickupTimeCallback(view, this)
            call.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.toBaseResponse())
                .subscribe(callback)
            addDisposable(callback)
        }
    }

    class PickupTimeCallback(view: LoadingView?, private val pickOrderViewModel: PickOrderViewModel) :
        BaseObserver<BnHttpRspsBase<String>>(view) {
        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
            if (bnRsps.intCode == "0") {
                pickOrderViewModel.pickupTimeStatus.setValue("")
            } else {
                pickOrderViewModel.errorMessage.setValue(bnRsps.strMsg)
            }
        }
    }

    /**
     * 加载提货订单详情
     *
     * @param id 订单 ID
     */
    fun loadOrderDetail(id: Int) {
        val paramMap = HashMap<String, Any>()
        val call = ApiClient.getInstance().getJson("/ops/pkbillTask/app/${id}/detail", paramMap)
        if (call != null) {
            val callback = OrderDetailCallback(view, this)
            call.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseObject<BnPickOrderDetailResp>(BnPickOrderDetailResp::class.java))
                .subscribe(callback)
            addDisposable(callback)
        }
    }

    class OrderDetailCallback(view: LoadingView?, private val pickOrderViewModel: PickOrderViewModel) :
        BaseObserver<BnPickOrderDetailResp>(view) {
        override fun onSuccess(bnRsps: BnPickOrderDetailResp) {
            pickOrderViewModel.orderDetail.setValue(bnRsps)
        }
    }
}
