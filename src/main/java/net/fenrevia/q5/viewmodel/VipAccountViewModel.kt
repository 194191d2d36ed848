/*
 * Loads a member's arrears summary and account money list, each through its own request, observer
 * and LiveData field. loadArrears puts its filters into the URL as a query string built by
 * buildQueryString and sends an empty parameter map. loadWaitMoney carries the member only in the
 * path.
 */
package net.fenrevia.q5.viewmodel

import androidx.lifecycle.MutableLiveData
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.q5.model.resp.BnVipManAccTotal
import net.fenrevia.q5.model.resp.BnVipManWaitMoney

class VipAccountViewModel : BaseViewModel<LoadingView>() {

    val accountTotal = MutableLiveData<BnVipManAccTotal>()
    val waitMoneyList = MutableLiveData<List<BnVipManWaitMoney>>()

    fun loadArrears(membershipId: Long, chargeCur: String, pageNum: Int) {
        val pram = HashMap<String, Any>()
        // mapOf keeps insertion order, so the query lists keys as written. arrearState carries two
        // values and so appears twice.
        val params = mapOf(
            "membershipId" to arrayOf(membershipId),
            "chargeCur" to arrayOf(chargeCur),
            "pageNum" to arrayOf(pageNum),
            "pageSize" to arrayOf(20),
            "arrearState" to arrayOf("TOBILLING", "TOAUDIT")
        )
        val queryString = buildQueryString(params)
        // For membershipId 42, chargeCur "USD" and pageNum 1, the query is
        // membershipId=42&chargeCur=USD&pageNum=1&pageSize=20&arrearState=TOBILLING&arrearState=TOAUDIT.
        val url = "/bms/orderArDtl/arrears/$membershipId/list?$queryString"
        ApiClient.getInstance().getJson(url, pram)
            ?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.parseObject(BnVipManAccTotal::class.java))
            ?.subscribe(VipAccountTotalObserver(view, this).apply { addDisposable(this) })
    }

    fun loadWaitMoney(membershipId: Long) {
        val pram = HashMap<String, Any>()
        ApiClient.getInstance().getJson("/bms/account/list/MS/$membershipId", pram)
            ?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.parseList(BnVipManWaitMoney::class.java))
            ?.subscribe(VipWaitMoneyObserver(view, this).apply { addDisposable(this) })
    }

    /**
     * 构建查询字符串
     */
    fun buildQueryString(params: Map<String, Array<out Any>>): String {
        val sb = StringBuilder()
        for ((key, values) in params) {
            for (value in values) {
                // An ampersand goes before every pair except the first. An empty map or all-empty
                // arrays yield an empty string.
                if (sb.isNotEmpty()) {
                    sb.append("&")
                }
                sb.append(key).append("=").append(value)
            }
        }
        val str=sb.toString()
        return str
    }
}
