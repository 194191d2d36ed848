package net.fenrevia.q5.model

/**
 * 折线图列表
 */
@androidx.annotation.Keep
class BnChartList {
    //签收数量
    var signedCount:Int = 0
    //签收率
    var signRate:String = ""
    //派送异常数量
    var deliveryErrorCount:Int=0
    //未签收数量
    var notSignedCount:Int = 0
    //总单量
    var allCount:Int = 0
    //服务点ID
    var deliveryStatId:Int = 0
    //服务点名称
    var deliveryStation:String = ""

}
