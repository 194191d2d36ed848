/*
 * Fetches one page of problem orders and publishes it as a BnProblemResp. loadProblems posts
 * paging and filter fields, and toBaseResponse reduces the reply to BnHttpRspsBase<String>.
 * ProblemListCallback then parses objBody with fastjson only when intCode is "0"; any other code
 * puts strMsg into errorMsg.
 */
package net.fenrevia.q5.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSON
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.libroot.model.BnHttpRspsBase
import net.fenrevia.q5.model.resp.BnProblemResp

/**
 * 问题订单列表ViewModel
 */
class ProblemListViewModel : BaseViewModel<LoadingView>() {

    val problemDetail = MutableLiveData<BnProblemResp>()
    val errorMsg = MutableLiveData<String>()

    fun loadProblems(pageNum: Int, pageSize: Int, noList: String, status: String) {
        val params = HashMap<String, Any>()
        params["pageNum"] = pageNum
        params["pageSize"] = pageSize
        params["noList"] = noList
        // status is sent under the key problemState; loadProblems(2, 20, n, s) posts pageNum 2,
        // pageSize 20, noList n and problemState s.
        params["problemState"] = status
        val call = ApiClient.getInstance().postJson("/ord/problem/list", params)
        if (call != null) {
            val observable = call
                .compose(RxTransformers.ioToMain())
                .compose(RxTransformers.toBaseResponse())
            val callback = ProblemListCallback(view, this)
            observable.subscribeWith(callback)
            addDisposable(callback)
        }
    }

    private class ProblemListCallback(
        view: LoadingView,
        private val viewModel: ProblemListViewModel
    ) : BaseObserver<BnHttpRspsBase<String>>(view) {

        @SuppressLint("NotifyDataSetChanged")
        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
            if (bnRsps.intCode == "0") {
                // objBody must hold the data as a JSON string; a null or non-string body makes
                // this cast throw inside onSuccess before any LiveData is set.
                val dataStr = bnRsps.objBody as String
                val bnProblemResp = JSON.parseObject(dataStr, BnProblemResp::class.java)
                viewModel.problemDetail.setValue(bnProblemResp)
            } else {
                viewModel.errorMsg.setValue(bnRsps.strMsg)
            }
        }
    }
}
