/*
 * Fetches the attachment list for one order and posts it to fileList. The order id is sent as the
 * orderId query parameter rather than in the path.
 */
package net.fenrevia.q5.viewmodel

import androidx.lifecycle.MutableLiveData

import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.q5.model.resp.BnOrderDetailFujian

class OrderFileViewModel : BaseViewModel<LoadingView>() {

    val fileList = MutableLiveData<List<BnOrderDetailFujian>>()

    fun loadFiles(orderId: Int) {
        val map = hashMapOf<String, Any>().apply {
            put("orderId", orderId)
        }
        ApiClient.getInstance().getJson("/ord/order/list/file", map)?.apply {
            compose(RxTransformers.ioToMain()).compose(RxTransformers.parseList(BnOrderDetailFujian::class.java))
                    .subscribeWith(object : BaseObserver<List<BnOrderDetailFujian>>(view) {
                        override fun onSuccess(bnRsps: List<BnOrderDetailFujian>) {
                            // Each success replaces the whole list, so a reload never appends to
                            // older entries. If getJson returns null, nothing is sent and fileList
                            // keeps its old value.
                            fileList.setValue(bnRsps)
                        }
                    }).apply { addDisposable(this) }
        }
    }
}
