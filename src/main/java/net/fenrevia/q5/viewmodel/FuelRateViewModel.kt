/*
 * Requests the fuel rates for one selected time and publishes the parsed list in fuelRates.
 * loadFuelRates sends the time as a query parameter, parses the reply into BnServiceOil items and
 * lets FuelRateObserver hand the list to handleFuelRates, which sets the LiveData.
 */
package net.fenrevia.q5.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.q5.model.resp.BnServiceOil

class FuelRateViewModel : BaseViewModel<LoadingView>() {

    val fuelRates = MutableLiveData<List<BnServiceOil>?>()

    fun loadFuelRates(selectTime: String) {
        val params = HashMap<String, Any>()
        // The time string is sent as given; no format is checked here.
        params["selectTime"] = selectTime
        val api = ApiClient.getInstance().getJson("/prd/fuelRate/time", params)
        api?.let {
            val observer = FuelRateObserver(view, this)
            it
                .compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseList(BnServiceOil::class.java))
                .subscribe(observer)
            addDisposable(observer)
        }
    }

    class FuelRateObserver(loadView: LoadingView?, private val viewModel: FuelRateViewModel) : BaseObserver<Any>(loadView) {
        override fun onSuccess(bnRsps: Any) {
            viewModel.handleFuelRates(bnRsps as List<BnServiceOil>)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun handleFuelRates(bnRsps: List<BnServiceOil>) {
        // setValue is LiveData's main-thread setter, so the result must be delivered on the main
        // thread.
        fuelRates.setValue(bnRsps)
    }
}
