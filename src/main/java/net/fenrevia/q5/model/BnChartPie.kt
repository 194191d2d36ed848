package net.fenrevia.q5.model

/**
 * 折线图饼状
 */
@androidx.annotation.Keep
class BnChartPie {
    //签收数量
    var signedCount:Int = 0
    //签收率
    var signRate:String = ""
    //未签收数量
    var notSignedCount:Int = 0
    //未签收率
    var notSignRate:String = ""
    //派送异常数量
    var deliveryErrorCount:Int=0
    //派送异常率
    var deliveryErrorRate:String = ""
    //总单量
    var allCount:Int = 0
}
