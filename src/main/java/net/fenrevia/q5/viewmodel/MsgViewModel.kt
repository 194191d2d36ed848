/*
 * Fetches employee message lists and message details over HTTP and publishes each result to its
 * own LiveData field. Every request takes the same path: build parameters, get an observable from
 * ApiClient, compose it with RxTransformers.ioToMain and a parser, subscribe a callback class, and
 * pass the subscription to addDisposable. Each callback holds the view model and calls postValue
 * on one field. Marking everything read is a chain: the public request starts only after the
 * sent-message request succeeds.
 */
package net.fenrevia.q5.viewmodel

import androidx.lifecycle.MutableLiveData
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.ResponseCallback
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.libroot.model.BnHttpRspsBase
import net.fenrevia.q5.model.pram.BnMsgPram
import net.fenrevia.q5.model.resp.BnMsg
import net.fenrevia.q5.model.resp.BnMsgDetail

class MsgViewModel : BaseViewModel<LoadingView>() {

    /** 发送成功列表 */
    val sendSuccessList = MutableLiveData<BnMsg>()
    /** Public列表 */
    val publicList = MutableLiveData<BnMsg>()
    /**
     * Receives the fixed text "OK" only after both read-all requests in the markAllSendRead chain
     * return code "0"; observers should treat the emission as a signal, not as data.
     */
    val publicReadResult = MutableLiveData<String>()
    /** 已读列表 */
    val sendReadList = MutableLiveData<BnMsg>()

    /**
     * Filled by markSendSuccessRead, which marks one sent message read and returns its detail in
     * the same response.
     */
    val sendDetail = MutableLiveData<BnMsgDetail>()
    /**
     * Filled by markPublicRead in the same way for a single public notice.
     */
    val publicDetail = MutableLiveData<BnMsgDetail>()

    /** 加载发送成功列表 */
    fun loadSendSuccessList(pram: BnMsgPram) {
        val observable = ApiClient.getInstance().getJson("/msg/notice/send/success/emp/list", pram)
        // If getJson returns null, the ?. calls skip subscribing, so no callback runs and
        // sendSuccessList keeps its previous value.
        observable?.compose(RxTransformers.ioToMain())?.compose(RxTransformers.parseObject(BnMsg::class.java))?.subscribeWith(SendSuccessListCallback(view, this))?.let { addDisposable(it) }
    }

    /** 加载Public列表 */
    fun loadPublicList(pram: BnMsgPram) {
        val observable = ApiClient.getInstance().getJson("/msg/notice/public/emp/list", pram)
        observable?.compose(RxTransformers.ioToMain())?.compose(RxTransformers.parseObject(BnMsg::class.java))?.subscribeWith(PublicListCallback(view, this))?.let { addDisposable(it) }
    }

    /** 加载已读列表 */
    fun loadSendReadList(pram: BnMsgPram) {
        val observable = ApiClient.getInstance().getJson("/msg/notice/send/read/emp/list", pram)
        observable?.compose(RxTransformers.ioToMain())?.compose(RxTransformers.parseObject(BnMsg::class.java))?.subscribeWith(SendReadListCallback(view, this))?.let { addDisposable(it) }
    }

    class SendSuccessListCallback(view: LoadingView, private val vm: MsgViewModel) : ResponseCallback<BnMsg>(view) {
        override fun deliverZips(bnRsps: BnMsg) {
            // If several responses are posted before the main thread runs, LiveData delivers only
            // the last posted value.
            vm.sendSuccessList.postValue(bnRsps)
        }
    }

    class PublicListCallback(view: LoadingView, private val vm: MsgViewModel) : ResponseCallback<BnMsg>(view) {
        override fun deliverZips(bnRsps: BnMsg) {
            vm.publicList.postValue(bnRsps)
        }
    }

    class SendReadListCallback(view: LoadingView, private val vm: MsgViewModel) : ResponseCallback<BnMsg>(view) {
        override fun deliverZips(bnRsps: BnMsg) {
            vm.sendReadList.postValue(bnRsps)
        }
    }

    /**
     * Starts the read-all chain with an empty BnMsgPram as the PUT body; ReadAllSendCallback calls
     * markAllPublicRead on success.
     */
    fun markAllSendRead() {
        val pram = BnMsgPram()
        val observable = ApiClient.getInstance().putJson("/msg/notice/send/success/emp/read/all", pram)
        // The callback type shows this stream yields the raw BnHttpRspsBase<String>, so the
        // callback checks intCode itself.
        observable?.compose(RxTransformers.ioToMain())?.compose(RxTransformers.ioToMainBase())?.subscribeWith(ReadAllSendCallback(view, this))?.let { addDisposable(it) }
    }

    fun markAllPublicRead() {
        val pram = BnMsgPram()
        val observable = ApiClient.getInstance().putJson("/msg/notice/public/emp/read/all", pram)
        observable?.compose(RxTransformers.ioToMain())?.compose(RxTransformers.ioToMainBase())?.subscribeWith(ReadAllPublicCallback(view, this))?.let { addDisposable(it) }
    }

    class ReadAllSendCallback(view: LoadingView, private val vm: MsgViewModel) : ResponseCallback<BnHttpRspsBase<String>>(view) {
        override fun deliverZips(bnRsps: BnHttpRspsBase<String>) {
            // Any code other than the string "0", such as "1", ends the chain here: public notices
            // stay unmarked and publicReadResult is not posted.
            if (bnRsps.intCode == "0") {
                // 发送消息全部已读后，再将公告全部标记为已读
                vm.markAllPublicRead()
            }
        }
    }

    class ReadAllPublicCallback(view: LoadingView, private val vm: MsgViewModel) : ResponseCallback<BnHttpRspsBase<String>>(view) {
        override fun deliverZips(bnRsps: BnHttpRspsBase<String>) {
            if (bnRsps.intCode == "0") {
                vm.publicReadResult.postValue("OK")
            }
        }
    }

    /**
     * Uses GET with an empty map; the id in the path selects the message, and the response is
     * parsed as BnMsgDetail into sendDetail.
     */
    fun markSendSuccessRead(id: Int) {
        val pram = hashMapOf<String, Any>()
        val observable = ApiClient.getInstance().getJson("/msg/notice/send/success/$id/read", pram)
        observable?.compose(RxTransformers.ioToMain())?.compose(RxTransformers.parseObject(BnMsgDetail::class.java))?.subscribeWith(MsgDetailCallback(view, this))?.let { addDisposable(it) }
    }


    fun markPublicRead(id: Int) {
        val pram = hashMapOf<String, Any>()
        val observable = ApiClient.getInstance().getJson("/msg/notice/public/$id/emp/read", pram)
        observable?.compose(RxTransformers.ioToMain())?.compose(RxTransformers.parseObject(BnMsgDetail::class.java))?.subscribeWith(PublicDetailCallback(view, this))?.let { addDisposable(it) }
    }

    class MsgDetailCallback(view: LoadingView, private val vm: MsgViewModel) : ResponseCallback<BnMsgDetail>(view) {
        override fun deliverZips(bnRsps: BnMsgDetail) {
            vm.sendDetail.postValue(bnRsps)
        }
    }

    class PublicDetailCallback(view: LoadingView, private val vm: MsgViewModel) : ResponseCallback<BnMsgDetail>(view) {
        override fun deliverZips(bnRsps: BnMsgDetail) {
            vm.publicDetail.postValue(bnRsps)
        }
    }
}
