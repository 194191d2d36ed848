/*
 * Drives a board screen through two requests: loadBoard posts a scan parameter and publishes the
 * parsed BnGoodsInBean in boardInfo, and closeBoard sends a PUT for one board id and reports
 * through closeResult. Each request is built by ApiClient and composed with
 * RxTransformers.ioToMain plus a parse or base-response step. It is then subscribed to a private
 * callback, which is also handed to addDisposable. Both callbacks write errorMsg, so a failed scan
 * and a rejected close land in the same LiveData.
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
import net.fenrevia.q5.model.pram.BnBoardScanPram
import net.fenrevia.q5.model.resp.BnGoodsInBean

/**
 * Board扫描ViewModel
 */
class BoardScanViewModel : BaseViewModel<LoadingView>() {

    val boardInfo = MutableLiveData<BnGoodsInBean>()
    val closeResult = MutableLiveData<String>()
    val errorMsg = MutableLiveData<String>()

    fun loadBoard(pram: BnBoardScanPram) {
        val call = ApiClient.getInstance().postJson("/ops/daboard/bu", pram)
        // When ApiClient returns no call, nothing is sent and no LiveData changes, so the screen
        // gets no error either.
        if (call != null) {
            val observable = call
                .compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseObject(BnGoodsInBean::class.java))
            val callback = BoardScanCallback(view, this)
            observable.subscribeWith(callback)
            addDisposable(callback)
        }
    }

    /**
     * 关板
     */
    fun closeBoard(boardId: Long) {
        // The close request carries an empty JSON body; the board is chosen only by the id in the
        // path.
        val params = HashMap<String, Any>()
        val call = ApiClient.getInstance().putJson("/ops/daboard/$boardId/close", params)
        if (call != null) {
            val observable = call
                .compose(RxTransformers.ioToMain())
                .compose(RxTransformers.toBaseResponse())
            val callback = BoardCloseCallback(view, this)
            observable.subscribeWith(callback)
            addDisposable(callback)
        }
    }

    private class BoardScanCallback(
        view: LoadingView,
        private val viewModel: BoardScanViewModel
    ) : BaseObserver<BnGoodsInBean>(view) {
        @SuppressLint("NotifyDataSetChanged")
        override fun onSuccess(bnRsps: BnGoodsInBean) {
            viewModel.boardInfo.setValue(bnRsps)
        }

        /**
         * super.onError runs first so BaseObserver's own handling still happens; the message can
         * be null, so errorMsg observers may receive null.
         */
        override fun onError(e: Throwable) {
            super.onError(e)
            viewModel.errorMsg.setValue(e?.message)
        }
    }

    /**
     * 关板成功回调
     */
    private class BoardCloseCallback(
        view: LoadingView,
        private val viewModel: BoardScanViewModel
    ) : BaseObserver<BnHttpRspsBase<String>>(view) {
        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
            // Success is the string "0", not a number. closeResult is set to an empty string, and
            // setValue notifies observers on every call, so observers should react to the event
            // rather than its value.
            if (bnRsps.intCode == "0") {
                viewModel.closeResult.setValue("")
            } else {
                viewModel.errorMsg.setValue(bnRsps.strMsg)
            }
        }
    }
}
