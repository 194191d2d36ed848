/*
 * Publishes the per-state order counts from loadStateCount to the view model's homeTotals
 * LiveData.
 */
package net.fenrevia.q5.viewmodel

import io.reactivex.Observable
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.LoadingObserver
import net.fenrevia.q5.model.resp.BnHomeTotalBean

class HomeTotalObserver(view: LoadingView?, private val viewModel: PickOrderViewModel4, observable: Observable<*>?) : LoadingObserver<List<BnHomeTotalBean>>(view) {

    override fun onNext(lsBnRsps: List<BnHomeTotalBean>) {
        // An empty response is dropped, so observers keep the last non-empty totals.
        if (lsBnRsps.isNotEmpty()) {
            viewModel.homeTotals.value = lsBnRsps
        }
    }
}
