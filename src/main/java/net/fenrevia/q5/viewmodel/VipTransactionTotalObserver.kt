package net.fenrevia.q5.viewmodel

import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.LoadingObserver
import net.fenrevia.q5.model.resp.BnVipManAccTotal

/**
 * VIP 交易汇总信息观察者
 *
 * 观察 VIP 账户交易汇总信息的加载结果，并更新 ViewModel 中的交易汇总数据
 *
 * @param view LoadingView 实例
 * @param viewModel VipTransactionViewModel 实例，用于更新交易汇总数据
 */
class VipTransactionTotalObserver(view: LoadingView?, private val viewModel: VipTransactionViewModel) :
        LoadingObserver<BnVipManAccTotal>(view) {
    /**
     * 成功加载交易汇总信息后的回调
     *
     * @param bnRsps VIP 账户交易汇总响应对象
     */
    override fun onNext(bnRsps: BnVipManAccTotal) {
        // 更新账户交易汇总数据到 ViewModel
        viewModel.accountTotal.value = bnRsps
    }
}
