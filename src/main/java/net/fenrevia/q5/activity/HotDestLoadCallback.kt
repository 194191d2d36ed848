package net.fenrevia.q5.activity

import net.fenrevia.q5.model.resp.BnDest

class HotDestLoadCallback : BaseObserver<List<BnDest>>
{
    private val activity: DestStationActivityService
     constructor( host: LoadHost?, activity: DestStationActivityService, request: d.a.d_2<*>?) : super(host) {
         this.activity=activity
    }
    override fun onDestsLoaded(lsBnRsps: List<BnDest>) {
        activity.hotDestList.clear()
        activity.hotDestList.addAll(lsBnRsps)
        activity.hotAdapter.notifyDataSetChanged()
    }
}
