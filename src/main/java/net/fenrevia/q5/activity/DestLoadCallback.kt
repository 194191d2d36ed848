/*
 * Replaces DestStationActivityService's destination list with the received results, sorts it with
 * the activity's comparator and redraws the list adapter.
 */
package net.fenrevia.q5.activity

import java.util.Collections
import net.fenrevia.q5.activity.RequestCallback
import net.fenrevia.q5.model.resp.BnDest

class DestLoadCallback : BaseHotDestCallback<List<BnDest>> {
    private val activity: DestStationActivityService
     constructor( callback: RequestCallback?, activity: DestStationActivityService, request: io.reactivex.Observable<*>?) : super(callback) {
         this.activity=activity
    }
    override fun handleResult(lsBnRsps: List<BnDest>) {
        activity.destList.clear()
        activity.destList.addAll(lsBnRsps)
        // Sorting happens in place on the shared destList, which the activity's search filter also
        // reads.
        Collections.sort(activity.destList, activity.comparator)
        activity.adapter.setData(activity.destList)
        activity.adapter.notifyDataSetChanged()
    }
}
