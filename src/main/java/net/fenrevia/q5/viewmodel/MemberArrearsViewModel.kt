/*
 * Loads a member's arrears details and pending-payment accounts for a LoadingView screen and
 * publishes each result through a LiveData. Each load method builds a request through ApiClient,
 * parses the reply into its model type, and subscribes a callback that writes into accTotal or
 * waitMoneyList. That callback is then handed to addDisposable. If ApiClient returns no
 * observable, the call does nothing and neither LiveData changes.
 */
package net.fenrevia.q5.viewmodel

import androidx.lifecycle.MutableLiveData
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.q5.model.resp.BnVipManAccTotal
import net.fenrevia.q5.model.resp.BnVipManWaitMoney

/**
 * 会员欠款 ViewModel
 */
class MemberArrearsViewModel : BaseViewModel<LoadingView>() {

    /** 欠款汇总信息 */
    val accTotal = MutableLiveData<BnVipManAccTotal>()
    /** 待打款列表 */
    val waitMoneyList = MutableLiveData<List<BnVipManWaitMoney>>()

    /**
     * Requests one page of billed arrears. Every filter goes into the query string while the
     * request map stays empty, and the page size is fixed at 20.
     */
    fun loadArrears(membershipId: Long, chargeCur: String, pageNum: Int) {
        val pram = HashMap<String, Any>()
        val queryParams = mapOf(
            "membershipId" to arrayOf(membershipId),
            "chargeCur" to arrayOf(chargeCur),
            "pageNum" to arrayOf(pageNum),
            "pageSize" to arrayOf(20),
            "arrearState" to arrayOf("BILLINGED")
        )
        val queryString = buildQueryString(queryParams)
        val observable = ApiClient.getInstance().getJson("/bms/orderArDtl/arrears/$membershipId/list?$queryString", pram)
        if (observable != null) {
            val callback = AccTotalCallback(view, this)
            observable.compose(RxTransformers.ioToMain()).compose(RxTransformers.parseObject(BnVipManAccTotal::class.java))
                    .subscribe(callback)
            addDisposable(callback)
        }
    }

    /**
     * Fetches the member's account list as BnVipManWaitMoney items, which WaitMoneyCallback posts
     * to waitMoneyList.
     */
    fun loadWaitMoney(membershipId: Long) {
        val pram = HashMap<String, Any>()
        val observable = ApiClient.getInstance().getJson("/bms/account/list/MS/$membershipId", pram)
        if (observable != null) {
            val callback = WaitMoneyCallback(view, this)
            observable.compose(RxTransformers.ioToMain()).compose(RxTransformers.parseList(BnVipManWaitMoney::class.java))
                    .subscribe(callback)
            addDisposable(callback)
        }
    }

    /**
     * Joins every pair as key=value separated by &, repeating the key for each array element and
     * appending each value's toString. Because mapOf keeps insertion order, loadArrears with id 5,
     * "CNY" and page 1 yields
     * membershipId=5&chargeCur=CNY&pageNum=1&pageSize=20&arrearState=BILLINGED. An empty map gives
     * an empty string.
     */
    fun buildQueryString(params: Map<String, Array<out Any>>): String {
        val queryBuilder = StringBuilder()
        for ((key, valueArray) in params) {
            for (value  in  valueArray
            ) {
                // The separator goes before every pair except the first, so no leading or trailing
                // & appears.
                if (queryBuilder.isNotEmpty()) {
                    queryBuilder.append("&")
                }
                queryBuilder.append(key)
                queryBuilder.append("=")
                queryBuilder.append(value)
            }
        }
        return queryBuilder.toString()
    }
}
