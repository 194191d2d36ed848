/*
 * Fetches hot destination records for a given productLargeId and publishes them through
 * hotDestList. loadHotDest sends that id together with the company id from ApiClient and parses
 * the reply into a list. HotDestCallback then writes the list to the LiveData in handleResult.
 * Unlike the other view models here, it builds on the app's own BaseViewModel and
 * BaseHotDestCallback, not the library's BaseObserver.
 */
package net.fenrevia.q5.viewmodel

import androidx.lifecycle.MutableLiveData
import io.reactivex.Observable
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.q5.activity.BaseViewModel
import net.fenrevia.q5.activity.BaseHotDestCallback
import net.fenrevia.q5.activity.RequestCallback
import net.fenrevia.q5.model.resp.BnDestFBADest

/**
 * 获取热点目的港口的 View Model
 */
class HotDestViewModel : BaseViewModel<RequestCallback>() {
    private val hotDestList = MutableLiveData<List<BnDestFBADest>>()
    fun getHotDestList(): MutableLiveData<List<BnDestFBADest>> {
        return hotDestList
    }


    class HotDestCallback(
        requestCallback: RequestCallback?,
        private val viewModel: HotDestViewModel,
        observable: Observable<*>
    ) : BaseHotDestCallback<List<BnDestFBADest>>(requestCallback) {
        /**
         * Each result replaces the whole list; an empty reply posts an empty list.
         */
        override fun handleResult(lsBnRsps: List<BnDestFBADest>) {
            viewModel.hotDestList.value = lsBnRsps
        }
    }

    var productLargeId = 0L

    fun loadHotDest(productLargeId: Long) {
        val par1 = HashMap<String, Any>()
        par1["productLargeId"] = productLargeId
        par1["company"] = ApiClient.getCompanyId()
        // When the client returns null, no request is made and hotDestList keeps its previous
        // value.
        val observable = ApiClient.getInstance().getJson("/prd/hotDest/guest/hot/dest", par1)
        if (observable != null) {
            val map = observable.compose(RxTransformers.ioToMain()).compose(RxTransformers.parseList(BnDestFBADest::class.java))
            val callback = HotDestCallback(view, this, observable)
            map.subscribe(callback)
            addDisposable(callback)
        }
    }

}
