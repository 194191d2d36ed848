/*
 * Receives the operation-log entries parsed for PickOrderViewModel3.loadOperateLog and posts them
 * to trackList through onTrackListLoaded.
 */
package net.fenrevia.q5.viewmodel

import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.q5.model.resp.BnPickMesTrack

class TrackListCallback(
    view: LoadingView,
    private val viewModel: PickOrderViewModel3
) : BaseObserver<List<BnPickMesTrack>>(view) {

    override fun onSuccess(bnRsps: List<BnPickMesTrack>) { onTrackListLoaded(bnRsps) }

    private fun onTrackListLoaded(bnRsps: List<BnPickMesTrack>) {
        viewModel.trackList.setValue(bnRsps)
    }
}
