package net.fenrevia.q5.model

/**
 * 折线图上表
 */
@androidx.annotation.Keep
class BnChartLine {
    //签收数量
    var signedCount:Int = 0
    //未签收数量
    var notSignedCount:Int = 0
    //派送异常数量
    var deliveryErrorCount:Int=0
    // 创建时间
    var createDatetime:Long = 0L

}
