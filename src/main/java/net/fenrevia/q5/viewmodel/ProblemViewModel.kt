/*
 * Loads the problem list for an order and an employee list from a table lookup, and posts each to
 * its own LiveData field. The two loads share no state and can be called in either order. Unlike
 * loadProblems, loadEmpUsers passes null to its observer instead of the view model's view.
 */
package net.fenrevia.q5.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData

import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.q5.model.resp.BnEmpUser
import net.fenrevia.q5.model.resp.BnProblemRespBean

class ProblemViewModel : BaseViewModel<LoadingView>(){

    val problemList = MutableLiveData<List<BnProblemRespBean>>()
    val statusMsg = MutableLiveData<String>()
    val empUsers = MutableLiveData<List<BnEmpUser>>()

    fun loadProblems(orderId: Int) {
        val map = hashMapOf<String, Any>()
        // The order id sits in the path, e.g. /ord/problem/order/7 for order 7, while the map
        // stays empty.
        ApiClient.getInstance().getJson("/ord/problem/order/$orderId", map)
            ?.also {
                it.compose(RxTransformers.ioToMain())
                    .compose(RxTransformers.parseList(BnProblemRespBean::class.java))
                    .subscribeWith(object :BaseObserver<List<BnProblemRespBean>>(view){
                        @SuppressLint("NotifyDataSetChanged")
                        override fun onSuccess(bnRsps: List<BnProblemRespBean>) {
                            // Each success replaces the whole list; an empty reply posts an empty
                            // list.
                            problemList.setValue(bnRsps)
                        }
                    }).apply { addDisposable(this) }
            }
    }

    fun loadEmpUsers(){
        val param = hashMapOf<String, Any>().apply {
            // The fixed tableName value org_emp is the only query parameter sent.
            put("tableName","org_emp")
        }
        ApiClient.getInstance().getJson("/org/emp/calltable", param)
            ?.also {
                it.compose(RxTransformers.ioToMain())
                    .compose(RxTransformers.parseList(BnEmpUser::class.java))
                    .subscribeWith(object :BaseObserver<List<BnEmpUser>>(null){
                        @SuppressLint("NotifyDataSetChanged")
                        override fun onSuccess(bnRsps: List<BnEmpUser>)
                        {
                            // Replaces empUsers wholesale on each success.
                            empUsers.setValue(bnRsps)
                        }
                    }).apply {
                        addDisposable(this)
                    }
            }
    }
}
