package net.fenrevia.q5.viewmodel

import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.LoadingObserver
import net.fenrevia.q5.model.resp.BnVipManWaitMoney

/**
 * VIP 待处理金额观察者
 *
 * 观察 VIP 账户待处理金额的加载结果，并更新 ViewModel 中的待处理金额数据
 *
 * @param view LoadingView 实例
 * @param viewModel VipTransactionViewModel 实例，用于更新待处理金额数据
 */
class VipTransactionWaitMoneyObserver(view: LoadingView?, private val viewModel: VipTransactionViewModel) :
        LoadingObserver<List<BnVipManWaitMoney>>(view) {
    /**
     * 成功加载待处理金额信息后的回调
     *
     * @param bnRsps VIP 待处理金额列表响应对象
     */
    override fun onNext(bnRsps: List<BnVipManWaitMoney>) {
        // 更新待处理金额数据到 ViewModel
        viewModel.waitMoneyList.value = bnRsps
    }
}
