/*
 * Runs the pick-bill screen's server calls and publishes each outcome through a LiveData field.
 * Each public method builds a request with ApiClient, moves it through RxTransformers (thread
 * switch, then response parsing) and subscribes one of the inner observers, whose subscription is
 * handed to addDisposable. Observers for BnHttpRspsBase replies route code "0" to their own result
 * field and any other code's message to the shared errorMsg. Image downloads are chained: each
 * success removes the head id and requests the next, publishing only after the list is exhausted.
 */
package net.fenrevia.q5.viewmodel

import androidx.lifecycle.MutableLiveData
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.libroot.model.BnHttpRspsBase
import net.fenrevia.q5.model.pram.BnPickBillPram
import net.fenrevia.q5.model.pram.BnUpImgFilePram
import net.fenrevia.q5.model.pram.BnUpImgPram
import net.fenrevia.q5.model.resp.BnAddr
import net.fenrevia.q5.model.resp.BnDPUser
import net.fenrevia.q5.model.resp.BnImgUrlCloudTotal
import net.fenrevia.q5.model.resp.BnPickOrderDetailResp

/**
 * The view from BaseViewModel is passed to every observer as its LoadingView.
 */
class PickBillViewModel : BaseViewModel<LoadingView>() {

    /**
     * Set only by PickBillCallback, from objBody parsed as an Int.
     */
    val pickBillId = MutableLiveData<Int>()
    val pickUpdateResult = MutableLiveData<String>()
    /**
     * Shared by the create, update, assign and membership observers for non-"0" codes; only the
     * membership observer also writes transport errors here.
     */
    val errorMsg = MutableLiveData<String>()
    val assignResult = MutableLiveData<String>()
    val membershipResult = MutableLiveData<String>()
    /**
     * Receives the same imgList instance the caller passed to downloadImages, filled in request
     * order.
     */
    val downloadedImgs = MutableLiveData<List<BnUpImgFilePram>>()
    val pickOrderDetail = MutableLiveData<BnPickOrderDetailResp>()

    /**
     * 申请取货
     */
    fun updatePickBill(pram: BnPickBillPram) {
        // When postJson returns null, nothing is subscribed and no LiveData field changes.
        val call = ApiClient.getInstance().postJson("/ops/pkbill", pram)
        if (call != null) {
            addDisposable(call
                    .compose(RxTransformers.ioToMain())
                    .compose(RxTransformers.toBaseResponse())
                    .subscribeWith(PickBillCallback(view)))
        }
    }

    /**
     * 更新取货信息
     */
    fun updatePickBillById(pram: BnPickBillPram, id: Int) {
        val call = ApiClient.getInstance().putJson("/ops/pkbill/$id", pram)
        if (call != null) {
            addDisposable(call
                    .compose(RxTransformers.ioToMain())
                    .compose(RxTransformers.toBaseResponse())
                    .subscribeWith(PickBillUpdateCallback(view)))
        }
    }

    fun uploadImage(pram: BnUpImgPram) {
        val call = ApiClient.getInstance().postJson("/fle/file/direct", pram)
        if (call != null) {
            addDisposable(call
                    .compose(RxTransformers.ioToMain())
                    .compose(RxTransformers.parseObject(BnImgUrlCloudTotal::class.java))
                    .subscribeWith(UploadImageCallback(view)))
        }
    }

    /**
     * 下载所有的图片
     */
    fun downloadImages(ids: ArrayList<Long>, imgList: ArrayList<BnUpImgFilePram>) {
        val params = hashMapOf<String, Any?>()
        // Only ids[0] is fetched per call, so ids must be non-empty; the remaining ids are
        // requested from DownloadImagesCallback.
        val call = ApiClient.getInstance().getJson("/fle/file/download/" + ids[0], params)
        if (call != null) {
            addDisposable(call
                    .compose(RxTransformers.ioToMain())
                    .compose(RxTransformers.parseObject(BnUpImgFilePram::class.java))
                    .subscribeWith(DownloadImagesCallback(view, ids, imgList)))
        }
    }

    /**
     * 获取取货订单详情
     */
    fun loadPickOrderDetail(pickBillId: Int) {
        val params = hashMapOf<String, Any?>()
        val call = ApiClient.getInstance().getJson("/ops/pkbill/$pickBillId", params)
        if (call != null) {
            addDisposable(call
                    .compose(RxTransformers.ioToMain())
                    .compose(RxTransformers.parseObject(BnPickOrderDetailResp::class.java))
                    .subscribeWith(PickOrderDetailCallback(view)))
        }
    }

    fun assignPickBill(id: Int, bn: BnDPUser) {
        val params = hashMapOf<String, Any?>()
        params.put("id", id)
        // The dispatcher's dispatchStatId is sent under the key pkStatId.
        params.put("pkStatId", bn?.dispatchStatId)
        params.put("dispatchAreaId", bn?.dispatchAreaId)
        params.put("pkUserId", bn?.pkUserId)
        params.put("pkUserName", bn?.pkUserName)
        params.put("pkUserTel", bn?.pkUserTel)
        params.put("plateNo", bn?.plateNo)
        val call = ApiClient.getInstance().putJson("/ops/pkbill/$id/assign", params)
        if (call != null) {
            addDisposable(call
                    .compose(RxTransformers.ioToMain())
                    .compose(RxTransformers.toBaseResponse())
                    .subscribeWith(AssignCallback(view)))
        }
    }

    /**
     * 申请会员
     */
    fun updateMembership(bn: BnAddr) {
        val call = ApiClient.getInstance().postJson("/ops/pkMembership", bn)
        if (call != null) {
            addDisposable(call
                    .compose(RxTransformers.ioToMain())
                    .compose(RxTransformers.toBaseResponse())
                    .subscribeWith(MembershipCallback(view)))
        }
    }

    inner class AssignCallback(mILoadingView: LoadingView?) : BaseObserver<BnHttpRspsBase<String>>(mILoadingView) {
        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
            // The reply code is compared as the string "0".
            if (bnRsps.intCode == "0") {
                assignResult.setValue(bnRsps.objBody)
            } else {
                errorMsg.setValue(bnRsps.strMsg)
            }
        }
    }

    inner class MembershipCallback(mILoadingView: LoadingView?) : BaseObserver<BnHttpRspsBase<String>>(mILoadingView) {
        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
            if (bnRsps.intCode == "0") {
                membershipResult.setValue(bnRsps.objBody)
            } else {
                errorMsg.setValue(bnRsps.strMsg)
            }
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            // When the Throwable has no message, toString on the null yields the text "null".
            errorMsg.setValue(e?.message.toString())
        }
    }

    inner class UploadImageCallback(mILoadingView: LoadingView?) : BaseObserver<BnImgUrlCloudTotal>(mILoadingView) {
        override fun onSuccess(bnRsps: BnImgUrlCloudTotal) {
            // imgUrlCloud is declared at the end of the class; inner classes can reach it
            // regardless of position.
            imgUrlCloud.setValue(bnRsps)
        }
    }

    // 逐张下载，全部下载完成后发布结果
    inner class DownloadImagesCallback(mILoadingView: LoadingView?, val ids: ArrayList<Long>, val imgList: ArrayList<BnUpImgFilePram>) : BaseObserver<BnUpImgFilePram>(mILoadingView) {
        /**
         * Mutates the caller's lists in place. For example, with ids [7, 9] and an empty imgList,
         * the first success leaves ids [9] and one image, then requests id 9. The second success
         * empties ids and publishes both images. If any download fails, the chain stops and
         * downloadedImgs is not set.
         */
        override fun onSuccess(bnRsps: BnUpImgFilePram) {
            ids.removeAt(0)
            imgList.add(bnRsps)
            if (ids.isEmpty()) {
                downloadedImgs.setValue(imgList)
            } else {
                downloadImages(ids, imgList)
            }
        }
    }

    inner class PickOrderDetailCallback(mILoadingView: LoadingView?) : BaseObserver<BnPickOrderDetailResp>(mILoadingView) {
        override fun onSuccess(bnRsps: BnPickOrderDetailResp) {
            pickOrderDetail.setValue(bnRsps)
        }
    }

    inner class PickBillCallback(mILoadingView: LoadingView?) : BaseObserver<BnHttpRspsBase<String>>(mILoadingView) {
        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
            if (bnRsps.intCode == "0") {
                // A non-numeric objBody makes parseInt throw NumberFormatException inside
                // onSuccess.
                pickBillId.setValue(Integer.parseInt(bnRsps.objBody))
            } else {
                errorMsg.setValue(bnRsps.strMsg)
            }
        }

        /**
         * Adds nothing beyond BaseObserver's handling, so a failed create leaves errorMsg
         * untouched.
         */
        override fun onError(e: Throwable) {
            super.onError(e)
        }
    }

    inner class PickBillUpdateCallback(mILoadingView: LoadingView?) : BaseObserver<BnHttpRspsBase<String>>(mILoadingView) {
        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
            if (bnRsps.intCode == "0") {
                pickUpdateResult.setValue(bnRsps.objBody)
            } else {
                errorMsg.setValue(bnRsps.strMsg)
            }
        }

        /**
         * As with creation, transport failures on update are not copied into errorMsg.
         */
        override fun onError(e: Throwable) {
            super.onError(e)
        }
    }

    /**
     * Holds the parsed upload reply set by UploadImageCallback.
     */
    val imgUrlCloud = MutableLiveData<BnImgUrlCloudTotal>()
}
