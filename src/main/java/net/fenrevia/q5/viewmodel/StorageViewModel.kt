/*
 * Sends a storage request for one order by job number and publishes the server's reply.
 * loadStorage issues a PUT with an empty body to a path built from the job number and parses the
 * reply as BnInKuBean. StorageObserver then writes it to storageInfo, or puts the exception
 * message in errorMessage.
 */
package net.fenrevia.q5.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.q5.model.resp.BnInKuBean

class StorageViewModel : BaseViewModel<LoadingView>() {

    val storageInfo = MutableLiveData<BnInKuBean>()
    val errorMessage = MutableLiveData<String>()

    fun loadStorage(jobno: String) {
        val params = HashMap<String, Any>()
        // The job number is inserted raw, so "J1" yields /ops/order/im/J1/storage; a slash in it
        // would add path segments.
        val api = ApiClient.getInstance().putJson("/ops/order/im/$jobno/storage", params)
        api?.let {
            val observer = StorageObserver(null, this)
            it
                .compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseObject(BnInKuBean::class.java))
                .subscribeWith(observer)
            addDisposable(observer)
        }
    }

    class StorageObserver(loadView: LoadingView?, private val viewModel: StorageViewModel) : BaseObserver<BnInKuBean>(loadView) {
        @SuppressLint("NotifyDataSetChanged")
        override fun onSuccess(bnRsps: BnInKuBean) {
            viewModel.storageInfo.setValue(bnRsps)
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            viewModel.errorMessage.setValue(e?.message)
        }
    }
}
