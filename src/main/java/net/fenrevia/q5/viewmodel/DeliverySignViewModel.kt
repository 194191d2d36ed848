/*
 * Drives delivery sign-off: it looks up delivery records for a scanned number, uploads a parcel
 * image as a first attempt or a retry, and submits the sign-off. Every request follows the same
 * path. It builds parameters, gets an observable from ApiClient, applies ioToMain and a parse
 * step, subscribes a nested callback, then passes that callback to addDisposable. The callbacks
 * write into private MutableLiveData fields, and the screen reaches those fields through the
 * getters. The class holds no state of its own besides these LiveData holders, and no request
 * depends on another having run first.
 */
package net.fenrevia.q5.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.libroot.model.BnHttpRspsBase
import net.fenrevia.q5.model.pram.BnUpImgFilePram
import net.fenrevia.q5.model.pram.BnUpImgPram
import net.fenrevia.q5.model.resp.BnDeliverySignBean
import net.fenrevia.q5.model.resp.BnImgUrlCloudTotal

/**
 * 送货签收扫描逻辑
 */
class DeliverySignViewModel : BaseViewModel<LoadingView>() {
    /**
     * Replaced whole by each successful lookup, never appended to.
     */
    private val deliverySigns = MutableLiveData<List<BnDeliverySignBean>>() // 派送列表
    private val errorMessage = MutableLiveData<String>() // 错误信息
    private val signStatus = MutableLiveData<String>() // 签收状态
    private val imageUrlResult = MutableLiveData<BnImgUrlCloudTotal>() // 图片结果回调
    /**
     * Kept apart from imageUrlResult so an observer can tell a retry result from a first-attempt
     * result, even though both come from the same endpoint and parse step.
     */
    private val imageUrlResultSecond = MutableLiveData<BnImgUrlCloudTotal>() // 再次上报的图片结果回调

    /**
     * The getters hand out the mutable holders themselves, so observers could also write to them;
     * inside this class only the nested callbacks set values.
     */
    fun getDeliverySigns(): MutableLiveData<List<BnDeliverySignBean>> {
        return deliverySigns
    }

    fun getImageUrlResult(): MutableLiveData<BnImgUrlCloudTotal> {
        return imageUrlResult
    }

    fun getImageUrlResultSecond(): MutableLiveData<BnImgUrlCloudTotal> {
        return imageUrlResultSecond
    }

    fun getErrorMessage(): MutableLiveData<String> {
        return errorMessage
    }

    fun getSignStatus(): MutableLiveData<String> {
        return signStatus
    }

    /**
     * 加载派送信息
     */
    fun loadDeliverySignInfo(scanNo: String) {
        // The query always pairs the scanned number with the fixed orderImState TRANSFERED.
        val par1 = HashMap<String, Any>()
        par1["scanNo"] = scanNo
        par1["orderImState"] = "TRANSFERED"
        val observable = ApiClient.getInstance().getJson("/ops/order/im/infos", par1)
        // When ApiClient yields no observable, nothing is sent and no LiveData changes, so the
        // screen gets neither data nor an error.
        if (observable != null) {
            val map = observable.compose(RxTransformers.ioToMain()).compose(RxTransformers.parseList(BnDeliverySignBean::class.java))
            // Passes null as the loading view, while the sign and upload requests pass view.
            val callback = DeliverySignCallback(null, this)
            map.subscribeWith(callback)
            // subscribeWith returns the same observer it was given, so registering callback here
            // covers this subscription.
            addDisposable(callback)
        }
    }

    class DeliverySignCallback(
        loadingView: LoadingView?,
        private val viewModel: DeliverySignViewModel
    ) : BaseObserver<List<BnDeliverySignBean>>(loadingView) {
        @SuppressLint("NotifyDataSetChanged")
        override fun onSuccess(bnRsps: List<BnDeliverySignBean>) {
            // An empty list is still posted, so observers must handle zero records themselves.
            viewModel.deliverySigns.value = bnRsps
        }

        /**
         * Runs the base error handling first, then forwards the exception text; a throwable
         * without a message posts null to errorMessage.
         */
        override fun onError(e: Throwable) {
            super.onError(e)
            viewModel.errorMessage.value = e?.message
        }

    }

    /**
     * 签收
     */
    fun signScanImage(pram: BnUpImgFilePram) {
        // Sign-off is sent as PUT, while image uploads use POST.
        val observable = ApiClient.getInstance().putJson("/ops/order/im/scan/sign", pram)
        if (observable != null) {
            val map = observable.compose(RxTransformers.ioToMain()).compose(RxTransformers.toBaseResponse())
            val callback = SignScanCallback(view, this)
            map.subscribeWith(callback)
            addDisposable(callback)
        }
    }

    class SignScanCallback(
        loadingView: LoadingView?,
        private val viewModel: DeliverySignViewModel
    ) : BaseObserver<BnHttpRspsBase<String>>(loadingView) {
        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
            // Success is judged by the response code string. For example, intCode "0" posts "OK"
            // to signStatus, while "500" leaves signStatus untouched and posts strMsg to
            // errorMessage.
            if (bnRsps.intCode == "0") {
                viewModel.signStatus.value = "OK"
            } else {
                viewModel.errorMessage.value = bnRsps.strMsg
            }
        }
    }

    /**
     * 上报快递图片
     */
    fun uploadImage(pram: BnUpImgPram) {
        // Both upload methods send the same parameter type to the same endpoint; they differ only
        // in the callback, and so in which LiveData receives the parsed result.
        val observable = ApiClient.getInstance().postJson("/fle/file/direct", pram)
        if (observable != null) {
            val map = observable.compose(RxTransformers.ioToMain()).compose(RxTransformers.parseObject(BnImgUrlCloudTotal::class.java))
            val callback = ImageUrlCallback(view, this)
            map.subscribeWith(callback)
            addDisposable(callback)
        }
    }

    /**
     * 再次上报图片
     */
    fun uploadImageRetry(pram: BnUpImgPram) {
        val observable = ApiClient.getInstance().postJson("/fle/file/direct", pram)
        if (observable != null) {
            val map = observable.compose(RxTransformers.ioToMain()).compose(RxTransformers.parseObject(BnImgUrlCloudTotal::class.java))
            val callback = ImageUrlRetryCallback(view, this)
            map.subscribeWith(callback)
            addDisposable(callback)
        }
    }

    class ImageUrlCallback(loadingView: LoadingView?, private val viewModel: DeliverySignViewModel) :
        BaseObserver<BnImgUrlCloudTotal>(loadingView) {
        override fun onSuccess(resps: BnImgUrlCloudTotal) {
            viewModel.imageUrlResult.value = resps
        }
    }

    /**
     * 重新上报图片的回调
     */
    class ImageUrlRetryCallback(
        loadingView: LoadingView?,
        private val viewModel: DeliverySignViewModel
    ) :
        BaseObserver<BnImgUrlCloudTotal>(loadingView) {
        /**
         * Writes only the retry holder, so a retry never overwrites the first-attempt result in
         * imageUrlResult.
         */
        override fun onSuccess(resps: BnImgUrlCloudTotal) {
            viewModel.imageUrlResultSecond.value = resps
        }
    }
}
