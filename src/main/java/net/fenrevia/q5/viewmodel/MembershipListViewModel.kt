/*
 * Fetches one page of a membership's account list and publishes it through membershipAccList. The
 * request is composed with RxTransformers.ioToMain and parseObject, and a MembershipListCallback
 * subscribes to it and writes each successful result into the LiveData. The subscription is
 * registered with addDisposable.
 */
package net.fenrevia.q5.viewmodel

import androidx.lifecycle.MutableLiveData
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.q5.model.resp.BnVipManAccTotal
import java.util.HashMap

/**
 *描述：职会员申请单列表
 */
class MembershipListViewModel: BaseViewModel<LoadingView>() {
    /**
     * Holds only the most recently loaded page, so each new page replaces the previous value
     * instead of adding to it.
     */
    val membershipAccList: MutableLiveData<BnVipManAccTotal> = MutableLiveData()

    fun loadMembershipAccList(membershipId: Long, page: Int) {
        val paramsMap = HashMap<String, Any?>()
        paramsMap["pageNum"] = page
        // Page size is fixed at 20, so callers choose only the page; the id is joined into the
        // path, so 42 gives "/bms/membership/ar/membership/42/list".
        paramsMap["pageSize"] = 20
        val requestObx = ApiClient.getInstance().postJson("/bms/membership/ar/membership/"+membershipId+"/list", paramsMap)
        // If postJson returns null, nothing is subscribed and membershipAccList keeps its old
        // value.
        requestObx?.let {
            it.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseObject(BnVipManAccTotal::class.java))
                .subscribeWith(MembershipListCallback(view, this))
                .run {
                    addDisposable(this)
                }
        }
    }

    private class MembershipListCallback(loadingView: LoadingView, private val viewModel: MembershipListViewModel):BaseObserver<BnVipManAccTotal>(loadingView){
        override fun onSuccess(bnRsps: BnVipManAccTotal) {
            viewModel.membershipAccList.value = bnRsps
        }
    }
}
