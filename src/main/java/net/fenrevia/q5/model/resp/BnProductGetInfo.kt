/*
 * Serializable bean carrying product rule details: a divisor, orders to check, and rule parameter
 * strings.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep

import java.io.Serializable

@Keep
class BnProductGetInfo : Serializable {

    var divSize: Int = 0   //除系数
    /**
     * Starts empty, not null.
     */
    var CHECK_ORD_ORDER: ArrayList<ORDOrder> = ArrayList()   //校验报关订单，上传时需要
    /**
     * 材积重规则
     */
    var pcsRuleCarryName: String = ""   //材积重参数明细
    var ruleFlipName: String = ""  //规则反算参数明细
    var ruleCarryName: String = ""  //规则进位参数明细

}
