/*
 * Fetches membership balance pages and the call-table list from the backend, and exposes each
 * result through its own MutableLiveData. Each request method builds a parameter map and gets a
 * call from the ApiClient singleton. It chains ioToMain and a parsing transformer, then subscribes
 * a nested callback that holds a reference back to this view model and passes that callback to
 * addDisposable. The callback's onSuccess is the only place the matching LiveData is written.
 */
package net.fenrevia.q5.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.q5.model.resp.BnDiaoyongResp
import net.fenrevia.q5.model.resp.BnVipManTotal

/**
 * 会员视图模型
 *
 * 负责管理会员相关的数据加载和状态管理，包括会员余额和调用表数据。
 */
class MembershipViewModel : BaseViewModel<LoadingView>() {

    /** 会员总余额 */
    val membershipTotal = MutableLiveData<BnVipManTotal>()

    /** 调用表数据列表 */
    val callList = MutableLiveData<List<BnDiaoyongResp>>()

    val searchKeyword = MutableLiveData<String>()

    /**
     * 搜索会员余额 (分页)
     *
     * @param str 关键词过滤条件
     * @param page 页码
     */
    fun searchMembership(str: String, page: Int) {
        val paramMap = HashMap<String, Any>()
        paramMap["keyword"] = str
        // page is sent unchanged as pageNum with a fixed pageSize of 20, so the caller owns the
        // page numbering. membershipTotal keeps only the latest page, because setValue replaces
        // the previous one.
        paramMap["pageNum"] = page
        paramMap["pageSize"] = 20
        val call = ApiClient.getInstance().getJson("/bms/membership/balance/v2/list", paramMap)
        // When getJson returns null, no request is made, membershipTotal stays untouched and no
        // error is reported.
        if (call != null) {
            val callback = MembershipListCallback(view, this)
            call.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseObject<BnVipManTotal>(BnVipManTotal::class.java))
                .subscribe(callback)
            addDisposable(callback)
        }
    }

    class MembershipListCallback(view: LoadingView?, private val vipViewModel: MembershipViewModel) :
        BaseObserver<BnVipManTotal>(view) {
        override fun onSuccess(bnRsps: BnVipManTotal) {
            vipViewModel.membershipTotal.setValue(bnRsps)
        }

        override fun onError(error: Throwable) {
            super.onError(error)
        }
    }

    /** 加载调用表数据 */
    fun loadCallList() {
        val paramMap = HashMap<String, Any>()
        val call = ApiClient.getInstance().getJson("/prd/msgroup/calltable", paramMap)
        if (call != null) {
            // Unlike searchMembership, this passes null instead of view, so this request runs with
            // no LoadingView.
            val callback = CallListCallback(null, this)
            call.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseList<BnDiaoyongResp>(BnDiaoyongResp::class.java))
                .subscribe(callback)
            addDisposable(callback)
        }
    }

    class CallListCallback(view: LoadingView?, private val vipViewModel: MembershipViewModel) :
        BaseObserver<List<BnDiaoyongResp>>(view) {
        @SuppressLint("NotifyDataSetChanged")
        override fun onSuccess(bnRsps: List<BnDiaoyongResp>) {
            vipViewModel.callList.setValue(bnRsps)
        }
    }
}
