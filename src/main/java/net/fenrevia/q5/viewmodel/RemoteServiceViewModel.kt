/*
 * Searches remote services for a destination and publishes the resulting list through
 * servicesResult. searchRemoteServices posts the country, city and zip together with a fixed
 * remoteTypes value. The response is parsed into BnServicePY items, which ServiceListCallback then
 * writes to the LiveData.
 */
package net.fenrevia.q5.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import java.util.HashMap
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.q5.model.resp.BnServicePY

class RemoteServiceViewModel : BaseViewModel<LoadingView>() {
    val servicesResult = MutableLiveData<List<BnServicePY>?>()

    fun searchRemoteServices(countryCode: String, city: String, zip: String) {
        val params = HashMap<String, String>().apply {
            // All types are sent as one comma-separated string, not as a list.
            put("remoteTypes", "DHL,FED,UPS,TNT")
            put("countryCode", countryCode)
            put("zip", zip)
            put("city", city)
        }
        val response = ApiClient.getInstance().postJson("/ord/server/search/remote", params)
        response?.apply {
            compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseList(BnServicePY::class.java)).let {
                    ServiceListCallback(view, this@RemoteServiceViewModel).apply {
                         it.subscribe(this )
                        addDisposable(this)
                    }
                }
        }
    }

    class ServiceListCallback(viewAvtivity: LoadingView, var viewModel: RemoteServiceViewModel) :
        BaseObserver<List<BnServicePY>>(view = viewAvtivity) {
        @SuppressLint("NotifyDataSetChanged")
        override fun onSuccess(bnRsps: List<BnServicePY>) {
            // Each successful search replaces the previous list.
            viewModel.servicesResult.value = bnRsps
        }
    }
}
