/*
 * Handles the raw string reply to PickOrderViewModel3.loadTaskOrders, parsing the body with
 * fastjson into BnPickOrderDetailResp and posting it to orderDetailLoaded.
 */
package net.fenrevia.q5.viewmodel

import com.alibaba.fastjson.JSON
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.model.BnHttpRspsBase
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.q5.model.resp.BnPickOrderDetailResp

class OrderDetailLoadCallback(
    view: LoadingView,
    private val viewModel: PickOrderViewModel3
) : BaseObserver<BnHttpRspsBase<String>>(view) {

    override fun onSuccess(bnBase: BnHttpRspsBase<String>) {
        // intCode is not checked here. An empty body posts a fresh default BnPickOrderDetailResp
        // so observers still receive a value, while a body that parses to null posts nothing.
        if (bnBase.objBody.isNotEmpty()) {
            val orderDetail = JSON.parseObject(bnBase.objBody, BnPickOrderDetailResp::class.java)
            if (orderDetail != null) {
                viewModel.orderDetailLoaded.setValue(orderDetail)
            }
        } else {
            viewModel.orderDetailLoaded.setValue(BnPickOrderDetailResp())
        }
    }
}
