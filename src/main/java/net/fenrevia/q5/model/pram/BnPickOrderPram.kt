/*
 * Carries a pick-order search keyword and two state filters, each empty by default.
 */
package net.fenrevia.q5.model.pram

import androidx.annotation.Keep

@Keep
class BnPickOrderPram {
    var keyword: String = ""            //运单号，订单号，箱号等关键字
    var pkbillTaskState: String = ""    //状态：自揽/非自揽，服务状态：已处理/未处理
    var pkbillState: String = ""        //状态：默认全部
}
