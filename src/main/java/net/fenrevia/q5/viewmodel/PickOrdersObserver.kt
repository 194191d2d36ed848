/*
 * Publishes the list delivered by loadPickOrders to the view model's pickOrders LiveData.
 */
package net.fenrevia.q5.viewmodel

import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.LoadingObserver
import net.fenrevia.q5.model.resp.BnPickOrderRespBean

class PickOrdersObserver(
    view: LoadingView?,
    private val viewModel: PickOrderViewModel4
) : LoadingObserver<List<BnPickOrderRespBean>>(view) {
    override fun onNext(bnRsps: List<BnPickOrderRespBean>) {
        // Every emission, empty or not, replaces the previous list.
        viewModel.pickOrders.value = bnRsps
    }
}
