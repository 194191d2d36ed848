package net.fenrevia.q5.viewmodel

import androidx.lifecycle.p
import net.fenrevia.libroot.b.ApiClient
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

class PickBillViewModel : BaseViewModel<LoadingView>() {

    val pickBillId = p<Int>()
    val pickUpdateResult = p<String>()
    val errorMsg = p<String>()
    val assignResult = p<String>()
    val membershipResult = p<String>()
    val downloadedImgs = p<List<BnUpImgFilePram>>()
    val pickOrderDetail = p<BnPickOrderDetailResp>()

    /**
     * 申请取货
     */
    fun updatePickBill(pram: BnPickBillPram) {
        val call = ApiClient.getInstance().postJson("/ops/pkbill", pram)
        if (call != null) {
            addDisposable(call
                    .h(RxTransformers.ioToMain())
                    .h(RxTransformers.toBaseResponse())
                    .C(PickBillCallback(view)))
        }
    }

    /**
     * 更新取货信息
     */
    fun updatePickBillById(pram: BnPickBillPram, id: Int) {
        val call = ApiClient.getInstance().putJson("/ops/pkbill/$id", pram)
        if (call != null) {
            addDisposable(call
                    .h(RxTransformers.ioToMain())
                    .h(RxTransformers.toBaseResponse())
                    .C(PickBillUpdateCallback(view)))
        }
    }

    fun uploadImage(pram: BnUpImgPram) {
        val call = ApiClient.getInstance().postJson("/fle/file/direct", pram)
        if (call != null) {
            addDisposable(call
                    .h(RxTransformers.ioToMain())
                    .h(RxTransformers.parseObject(BnImgUrlCloudTotal::class.java))
                    .C(UploadImageCallback(view)))
        }
    }

    /**
     * 下载所有的图片
     */
    fun downloadImages(ids: ArrayList<Long>, imgList: ArrayList<BnUpImgFilePram>) {
        val params = hashMapOf<String, Any?>()
        val call = ApiClient.getInstance().getJson("/fle/file/download/" + ids[0], params)
        if (call != null) {
            addDisposable(call
                    .h(RxTransformers.ioToMain())
                    .h(RxTransformers.parseObject(BnUpImgFilePram::class.java))
                    .C(DownloadImagesCallback(view, ids, imgList)))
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
                    .h(RxTransformers.ioToMain())
                    .h(RxTransformers.parseObject(BnPickOrderDetailResp::class.java))
                    .C(PickOrderDetailCallback(view)))
        }
    }

    fun assignPickBill(id: Int, bn: BnDPUser) {
        val params = hashMapOf<String, Any?>()
        params.put("id", id)
        params.put("pkStatId", bn?.dispatchStatId)
        params.put("dispatchAreaId", bn?.dispatchAreaId)
        params.put("pkUserId", bn?.pkUserId)
        params.put("pkUserName", bn?.pkUserName)
        params.put("pkUserTel", bn?.pkUserTel)
        params.put("plateNo", bn?.plateNo)
        val call = ApiClient.getInstance().putJson("/ops/pkbill/$id/assign", params)
        if (call != null) {
            addDisposable(call
                    .h(RxTransformers.ioToMain())
                    .h(RxTransformers.toBaseResponse())
                    .C(AssignCallback(view)))
        }
    }

    /**
     * 申请会员
     */
    fun updateMembership(bn: BnAddr) {
        val call = ApiClient.getInstance().postJson("/ops/pkMembership", bn)
        if (call != null) {
            addDisposable(call
                    .h(RxTransformers.ioToMain())
                    .h(RxTransformers.toBaseResponse())
                    .C(MembershipCallback(view)))
        }
    }

    inner class AssignCallback(mILoadingView: LoadingView?) : BaseObserver<BnHttpRspsBase<String>>(mILoadingView) {
        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
            if (bnRsps.intCode == "0") {
                assignResult.j(bnRsps.objBody)
            }
        }
    }

    inner class MembershipCallback(mILoadingView: LoadingView?) : BaseObserver<BnHttpRspsBase<String>>(mILoadingView) {
        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
            if (bnRsps.intCode == "0") {
                membershipResult.j(bnRsps.objBody)
            } else {
                errorMsg.j(bnRsps.strMsg)
            }
        }

        override fun onError(e: Throwable?) {
            super.onError(e)
            errorMsg.j(e?.message.toString())
        }
    }

    inner class UploadImageCallback(mILoadingView: LoadingView?) : BaseObserver<BnImgUrlCloudTotal>(mILoadingView) {
        override fun onSuccess(bnRsps: BnImgUrlCloudTotal) {
            imgUrlCloud.j(bnRsps)
        }
    }

    // 逐张下载，全部下载完成后发布结果
    inner class DownloadImagesCallback(mILoadingView: LoadingView?, val ids: ArrayList<Long>, val imgList: ArrayList<BnUpImgFilePram>) : BaseObserver<BnUpImgFilePram>(mILoadingView) {
        override fun onSuccess(bnRsps: BnUpImgFilePram) {
            ids.removeAt(0)
            imgList.add(bnRsps)
            if (ids.isEmpty()) {
                downloadedImgs.j(imgList)
            } else {
                downloadImages(ids, imgList)
            }
        }
    }

    inner class PickOrderDetailCallback(mILoadingView: LoadingView?) : BaseObserver<BnPickOrderDetailResp>(mILoadingView) {
        override fun onSuccess(bnRsps: BnPickOrderDetailResp) {
            pickOrderDetail.j(bnRsps)
        }
    }

    inner class PickBillCallback(mILoadingView: LoadingView?) : BaseObserver<BnHttpRspsBase<String>>(mILoadingView) {
        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
            if (bnRsps.intCode == "0") {
                pickBillId.j(Integer.parseInt(bnRsps.objBody))
            } else {
                errorMsg.j(bnRsps.strMsg)
            }
        }

        override fun onError(e: Throwable?) {
            super.onError(e)
        }
    }

    inner class PickBillUpdateCallback(mILoadingView: LoadingView?) : BaseObserver<BnHttpRspsBase<String>>(mILoadingView) {
        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
            if (bnRsps.intCode == "0") {
                pickUpdateResult.j(bnRsps.objBody)
            } else {
                errorMsg.j(bnRsps.strMsg)
            }
        }

        override fun onError(e: Throwable?) {
            super.onError(e)
        }
    }

    val imgUrlCloud = p<BnImgUrlCloudTotal>()
}
