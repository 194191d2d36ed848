/*
 * Publishes the driver list parsed by loadDrivers to the view model's drivers LiveData.
 */
package net.fenrevia.q5.viewmodel

import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.LoadingObserver
import net.fenrevia.q5.model.resp.BnDriver

class DriverListObserver(
    view: LoadingView?,
    private val viewModel: PickOrderViewModel4
) : LoadingObserver<List<BnDriver>>(view) {
    override fun onNext(bnRsps: List<BnDriver>) {
        // Every emission, empty or not, replaces the previous list.
        viewModel.drivers.value = bnRsps
    }
}
