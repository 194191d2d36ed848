/*
 * Fills DestStationActivityService's hot destination list from a successful response and refreshes
 * the grid adapter built over that same list.
 */
package net.fenrevia.q5.activity

import io.reactivex.Observable
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.q5.model.resp.BnDest

class HotDestLoadCallback : BaseObserver<List<BnDest>>
{
    private val activity: DestStationActivityService
     constructor( host: LoadingView?, activity: DestStationActivityService, request: Observable<*>?) : super(host) {
         this.activity=activity
    }
    override fun onSuccess(lsBnRsps: List<BnDest>) {
        // Unlike the main list, entries are not sorted, so the response order is kept.
        activity.hotDestList.clear()
        activity.hotDestList.addAll(lsBnRsps)
        activity.hotAdapter.notifyDataSetChanged()
    }
}
