/*
 * Searches service entries for an address. searchServices posts the address fields with a fixed
 * residenceTypes list to the search endpoint. parseList turns the reply into BnServiceZZ items,
 * and ServiceListCallback posts them to serviceList on the main thread. The subscription is
 * registered through addDisposable.
 */
package net.fenrevia.q5.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.q5.model.resp.BnServiceZZ

class ServiceSearchViewModel : BaseViewModel<LoadingView>() {
    val serviceList = MutableLiveData<List<BnServiceZZ>>()


    fun searchServices(
        countryCode: String,
        city: String,
        zip: String,
        state: String,
        addr: String
    ) {

        val map = HashMap<String, Any?>()
        // The list holds the single entry "UPS".
        val residenceTypes = java.util.ArrayList<String>()
        residenceTypes.add("UPS")
        map["residenceTypes"] = residenceTypes
        map["countryCode"]=countryCode
        map["zip"]=zip
        map["city"]=city
        map["state"]=state
        map["addr"]=addr

        // When postJson returns null, nothing is sent and serviceList keeps its previous value.
        ApiClient.getInstance().postJson("/ord/server/search/home", map)?.run {

            this.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseList(BnServiceZZ::class.java))
                .subscribe(
                    ServiceListCallback(view,this@ServiceSearchViewModel).apply {
                        addDisposable(this)
                    }
                )
        }
    }

    class ServiceListCallback(
        view: LoadingView,
        private val viewModel: ServiceSearchViewModel
    ) : BaseObserver<Any>(view) {

        override fun onSuccess(o: Any) {
            // Unchecked cast of the parseList result; items that are not BnServiceZZ would fail
            // only when a reader uses them.
            handleServices(o as List<BnServiceZZ>)
        }

        @SuppressLint("NotifyDataSetChanged")
        fun handleServices(bnRsps: List<BnServiceZZ>) {
            this.viewModel.serviceList.setValue(bnRsps)
        }
    }


}
