/*
 * Searches service ZIP codes matching a destination and a receiver ZIP and city, and publishes the
 * resulting list to serviceZips.
 */
package net.fenrevia.q5.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.ResponseCallback
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.q5.model.resp.BnServiceZip

class ServiceZipViewModel : BaseViewModel<LoadingView>() {

    val serviceZips = MutableLiveData<List<BnServiceZip>>()

    fun searchZip(destCode: String, destId: Int, reZip: String, reCity: String) {
        // All four values go into the POST body as given; blank reZip or reCity strings are sent
        // as they are, not dropped.
        val pram = hashMapOf<String, Any>().apply {
            put("destCode", destCode)
            put("destId", destId)
            put("reZip", reZip)
            put("reCity", reCity)
        }
        val observable = ApiClient.getInstance().postJson("/ord/server/search/zip", pram)
        observable?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.parseList(BnServiceZip::class.java))
            ?.subscribeWith(ServiceZipCallback(view, this))
            ?.let { addDisposable(it) }
    }

    class ServiceZipCallback(view: LoadingView, private val vm: ServiceZipViewModel) : ResponseCallback<List<BnServiceZip>>(view) {
        @SuppressLint("NotifyDataSetChanged")
        override fun deliverZips(bnRsps: List<BnServiceZip>) {
            // The parsed list is posted as received, so an empty result still reaches observers as
            // an empty list.
            vm.serviceZips.postValue(bnRsps)
        }
    }
}
