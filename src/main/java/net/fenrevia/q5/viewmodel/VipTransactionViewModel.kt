/*
 * Loads a member's transaction summary and account money list, following the same pattern as
 * VipAccountViewModel but with a different list endpoint and filter keys. loadTransactions sends
 * its filters only in the query string and parses one BnVipManAccTotal into accountTotal via
 * VipTransactionTotalObserver. loadWaitMoney calls the same path as
 * VipAccountViewModel.loadWaitMoney and fills waitMoneyList via VipTransactionWaitMoneyObserver.
 */
package net.fenrevia.q5.viewmodel

import androidx.lifecycle.MutableLiveData
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.q5.model.resp.BnVipManAccTotal
import net.fenrevia.q5.model.resp.BnVipManWaitMoney

/**
 * VIP 会员账户交易流水 ViewModel
 *
 * 负责加载 VIP 账户的交易流水列表与待处理金额
 * 支持分页查询交易记录，可按会员ID和币种筛选
 *
 */
class VipTransactionViewModel : BaseViewModel<LoadingView>() {

    /** 账户交易汇总信息 */
    val accountTotal = MutableLiveData<BnVipManAccTotal>()
    /** 待处理金额列表 */
    val waitMoneyList = MutableLiveData<List<BnVipManWaitMoney>>()

    /**
     * 加载 VIP 账户交易流水列表
     *
     * @param membershipId 会员ID
     * @param chargeCur 货币币种代码
     * @param pageNum 页码
     *
     */
    fun loadTransactions(membershipId: Long, chargeCur: String, pageNum: Int) {
        // This map stays empty because every filter travels in the URL.
        val pram = HashMap<String, Any>()
        // The chargeCur argument is sent under the key balanceCur, and there is no arrearState
        // filter here.
        val params = mapOf(
            "membershipId" to arrayOf(membershipId),
            "balanceCur" to arrayOf(chargeCur),
            "pageNum" to arrayOf(pageNum),
            "pageSize" to arrayOf(20)
        )

        // For membershipId 7, chargeCur "EUR" and pageNum 2, the URL ends with
        // ?membershipId=7&balanceCur=EUR&pageNum=2&pageSize=20.
        val url = "/bms/account/transaction/list?${buildQueryString(params)}"

        ApiClient.getInstance().getJson(url, pram)
            ?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.parseObject(BnVipManAccTotal::class.java))
            ?.subscribe(VipTransactionTotalObserver(view, this).apply { addDisposable(this) })
    }

    /**
     * 加载 VIP 账户待处理金额信息
     *
     * @param membershipId 会员ID
     *
     */
    fun loadWaitMoney(membershipId: Long) {
        val pram = HashMap<String, Any>()
        ApiClient.getInstance().getJson("/bms/account/list/MS/$membershipId", pram)
            ?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.parseList(BnVipManWaitMoney::class.java))
            ?.subscribe(VipTransactionWaitMoneyObserver(view, this).apply { addDisposable(this) })
    }

    /**
     * 构建 URL 查询字符串
     *
     * 将参数映射表转换为 URL 查询参数格式
     *
     * @param params 参数映射表
     * @return 查询字符串 (如 "key1=value1&key2=value2")
     */
    fun buildQueryString(params: Map<String, Array<out Any>>): String {
        val sb = StringBuilder()
        for ((key, values) in params) {
            for (value in values) {
                // Each value of a key becomes its own key=value pair, so an array of two values
                // produces the key twice. Values are appended as their toString() form.
                if (sb.isNotEmpty()) {
                    sb.append("&")
                }
                sb.append(key).append("=").append(value)
            }
        }
        return sb.toString()
    }
}
