package net.fenrevia.q5.model

/**
 * 订单信息
 */
@androidx.annotation.Keep
class BnOrderIdPrint {
    //订单ID
    var orderId:Int = 0
    //应到件数
    var predPcs = 0
}
