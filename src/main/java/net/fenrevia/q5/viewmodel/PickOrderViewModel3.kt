/*
 * Backs the pick-order editing screen. Each public method sends one request through ApiClient, for
 * a pick bill, its task orders, files, operate log or assignment, and subscribes a dedicated
 * callback class that writes the outcome into one of the LiveData fields below. Replies are either
 * parsed straight into a model type or kept as a base response whose intCode the callback checks
 * for "0". Every subscribed callback is passed to addDisposable, and when ApiClient returns null
 * the method returns silently without changing any LiveData. errorMsg is shared by the
 * batch-cancel and pickup-time callbacks, so its value alone does not tell which request failed.
 */
package net.fenrevia.q5.viewmodel

import androidx.lifecycle.MutableLiveData
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.q5.model.pram.BnUpImgFilePram
import net.fenrevia.q5.model.resp.BnDPUser
import net.fenrevia.q5.model.resp.BnPickMesTrack
import net.fenrevia.q5.model.resp.BnPickOrderDetailResp

/**
 *
 * 取货单编辑
 */
class PickOrderViewModel3 : BaseViewModel<LoadingView>() {

    /**
     * Set by PickOrderDetailCallback from loadPickOrderDetail.
     */
    val orderDetail = MutableLiveData<BnPickOrderDetailResp>()

    /**
     * Filled by ImgFilesCallback with the records from loadImgFiles.
     */
    val imgFiles = MutableLiveData<List<BnUpImgFilePram>>()

    /**
     * Receives the accumulated list once the downloadFiles loop has fetched every id.
     */
    val downloadedFiles = MutableLiveData<List<BnUpImgFilePram>>()

    val cancelOrderDetail = MutableLiveData<BnPickOrderDetailResp>()

    /**
     * Gets "OK" when the request in loadOrderDetail returns intCode "0".
     */
    val pkOrderResult = MutableLiveData<String>()

    /**
     * Operation-log entries from loadOperateLog.
     */
    val trackList = MutableLiveData<List<BnPickMesTrack>>()

    /**
     * Set from loadTaskOrders, and given a default empty response when the reply body is empty.
     */
    val orderDetailLoaded = MutableLiveData<BnPickOrderDetailResp>()

    val orderLog=MutableLiveData<String>()

    val assignErrorMsg = MutableLiveData<String>()

    /**
     * Server message on a non-zero code from the batch cancel or the pickup-time update.
     */
    val errorMsg = MutableLiveData<String>()

    /**
     * Gets "OK" after a successful batch cancel.
     */
    val batchCancelResult = MutableLiveData<String>()

    init {
        // 实例未被保存
        MutableLiveData<String>()
    }


    /**
     * 更新取货时间
     */
    val pickupTimeResult = MutableLiveData<String>()

    val dispatchResult  =MutableLiveData<String>()

    /**
     *指派
     */
    val assignResult  =MutableLiveData<String>()


    /**
     * Response body of a successful cancelPickOrder.
     */
    val cancelPkResult  =MutableLiveData<String>()

    /**
     * Response body of a successful cancelAssign.
     */
    val cancelAssignResult   =MutableLiveData<String>()

    /**
     * Posts an empty body to the user/order path. The reply signals success only through
     * pkOrderResult and does not fill orderDetail.
     */
    fun loadOrderDetail(
        userId: Int, orderId: String
    ) {
        val jsonObject = HashMap<String, Any>()
        val observable = ApiClient.getInstance().postJson("/ops/pkbill/${userId}/order/${orderId}", jsonObject)
        if (observable != null) {
            val callback = PkOrderCallback(view, this)
            observable.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.toBaseResponse())
                .subscribe(callback)
            addDisposable(callback)
        }
    }

    /**
     * Sends the bill id plus the start and end pickup times, as given, in a PUT body. The result
     * goes to pickupTimeResult or errorMsg.
     */
    fun updatePickupTime(id: Int, start: Long, end: Long) {
        val json = HashMap<String, Any>()
        json["id"] = id
        json["apptPickupDatetime"] = start
        json["endPickupDatetime"] = end

        val observable = ApiClient.getInstance().putJson("/ops/pkbill/app/pickupTime", json)
        if (observable != null) {
            val callback = UpdatePickupTimeCallback(view, this)
            observable.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.toBaseResponse()).subscribe(callback)
            addDisposable(callback)
        }
    }

    /**
     * Loads the pick bill for the given id and parses it directly into BnPickOrderDetailResp for
     * orderDetail.
     */
    fun loadPickOrderDetail(userId: Int) {
        val instance = HashMap<String, Any>()
        val observable = ApiClient.getInstance().getJson("/ops/pkbill/${userId}", instance)
        if (observable != null) {
            val callback = PickOrderDetailCallback(view, this)
            observable.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseObject(BnPickOrderDetailResp::class.java))
                .subscribe(callback)
            addDisposable(callback)
        }
    }

    /**
     * Sends the file ids in the body under "ids"; an empty list is sent as is.
     */
    fun loadImgFiles(ids: List<Int>) {
        val jsonObject = HashMap<String, Any>()
        jsonObject["ids"] = ids
        val observable = ApiClient.getInstance().postJson("/ops/file/list", jsonObject)
        if (observable != null) {
            val callback = ImgFilesCallback(view, this)
            observable.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseList(BnUpImgFilePram::class.java))
                .subscribe(callback)
            addDisposable(callback)
        }
    }

    /**
     * Downloads files one after another. It requests ids[0], and DownloadFilesCallback removes
     * that id, adds the result to imgList and calls this method again until ids is empty. ids must
     * not be empty on entry, or ids[0] throws IndexOutOfBoundsException. Both lists are mutated by
     * each step, and if ApiClient returns null the loop stops without posting downloadedFiles.
     */
    fun downloadFiles(ids: ArrayList<Long>, imgList: ArrayList<BnUpImgFilePram>) {
        val json = HashMap<String, Any>()
        val observable = ApiClient.getInstance().getJson("/fle/file/download/${ids[0]}", json)
        if (observable != null) {
            val callback = DownloadFilesCallback(view, this, ids, imgList)
            observable.compose(RxTransformers.ioToMain()).compose(RxTransformers.parseObject(BnUpImgFilePram::class.java))
                .subscribe(callback)
            addDisposable(callback)
        }
    }


    /**
     * Loads the orders of a pick task as a raw base response; OrderDetailLoadCallback parses the
     * body and posts to orderDetailLoaded.
     */
    fun loadTaskOrders(id: Int) {
        val jsonObject = HashMap<String, Any>()

        val observable = ApiClient.getInstance().getJson("/ops/pkbillTask/app/${id}/order", jsonObject)
        if (observable != null) {
            val callback = OrderDetailLoadCallback(view, this)
            observable.compose(RxTransformers.ioToMain()).compose(RxTransformers.toBaseResponse())
                .subscribe(callback)
            addDisposable(callback)
        }
    }

    /**
     * Asks for the operate log of row id in table "ops_pkbill". id appears in both the path and
     * the parameter map, and the entries go to trackList.
     */
    fun loadOperateLog(id: Int) {
        val jsonObject = HashMap<String, Any>()
        jsonObject["id"] = id
        jsonObject["tableName"] = "ops_pkbill"
        val observable = ApiClient.getInstance().getJson("/log/operate/log/table/${id}/list", jsonObject)
        if (observable != null) {
            val callback = TrackListCallback(view, this)
            observable.compose(RxTransformers.ioToMain()).compose(RxTransformers.parseList(BnPickMesTrack::class.java))
                .subscribe(callback)
            addDisposable(callback)
        }
    }

    //批量取消取货单明细
    fun batchCancelOrders(id: Int, orderIds: List<Int>) {
        // Cancels several orders of one pick bill using a DELETE with a body that holds the bill
        // id and the order id list. The outcome is "OK" on batchCancelResult or the server message
        // on errorMsg.
        val jsonObject = HashMap<String, Any>()
        jsonObject["id"] = id
        jsonObject["orderIdList"] = orderIds

        val observable = ApiClient.getInstance().deleteJson("/ops/pkbill/batch/cancel/order", jsonObject)
        if (observable != null) {
            val callback = BatchCancelCallback(view, this)
            observable.compose(RxTransformers.ioToMain()).compose(RxTransformers.toBaseResponse())
                .subscribe(callback)
            addDisposable(callback)
        }
    }

    //取消
    fun cancelAssign(id:Int){
        // Cancels the current assignment of bill id. On intCode "0" the response body goes to
        // cancelAssignResult; otherwise nothing is posted.
        val jsonObject = HashMap<String, Any>()
        jsonObject["id"] = id
        val observable = ApiClient.getInstance().putJson("/ops/pkbill/cancel/assign", jsonObject)
        if (observable != null) {
            val callback = CancelAssignCallback(view, this)
            observable.compose(RxTransformers.ioToMain()).compose(RxTransformers.toBaseResponse())
                .subscribe(callback)
            addDisposable(callback)
        }
    }


    //取消
    fun cancelPickOrder(id:Int){
        // Cancels the pick bill itself using the same pattern, with the result in cancelPkResult.
        val jsonObject = HashMap<String, Any>()
        jsonObject["id"] = id
        val observable = ApiClient.getInstance().putJson("/ops/pkbill/cancel/pk", jsonObject)
        if (observable != null) {
            val callback = CancelPkCallback(view, this)
            observable.compose(RxTransformers.ioToMain()).compose(RxTransformers.toBaseResponse())
                .subscribe(callback)
            addDisposable(callback)
        }
    }




    //指派
    fun assignPickOrder(id:Int,bn:BnDPUser){
        // Copies the chosen user's dispatch data into the PUT body, with id in both the path and
        // the body.
        val jsonObject = HashMap<String, Any>()
        jsonObject["id"] = id
        // The server field pkStatId takes its value from dispatchStatId on BnDPUser.
        jsonObject["pkStatId"] = bn.dispatchStatId
        jsonObject["dispatchAreaId"] = bn.dispatchAreaId
        jsonObject["pkUserId"] = bn.pkUserId
        jsonObject["pkUserName"] = bn.pkUserName
        jsonObject["pkUserTel"] = bn.pkUserTel
        jsonObject["plateNo"] = bn.plateNo
        val observable = ApiClient.getInstance().putJson("/ops/pkbill/${id}/assign", jsonObject)
        if (observable != null) {
            val callback = AssignCallback(view, this)
            observable.compose(RxTransformers.ioToMain()).compose(RxTransformers.toBaseResponse())
                .subscribe(callback)
            addDisposable(callback)
        }
    }
}
