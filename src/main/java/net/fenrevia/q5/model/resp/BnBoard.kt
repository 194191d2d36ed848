/*
 * Board response record. It is a mutable Serializable holder whose fields all start at empty
 * strings or zero, so a response that lacks a field leaves that default in place rather than null.
 * @Keep stops R8/ProGuard shrinking from removing or renaming the class, which keeps its field
 * names intact for reflection-based mapping.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnBoard : Serializable {
    // 板件信息
    var id: Long = 0
    var daboardNo: String = ""
    var daboardStatId: Int = 0
    var daboardState: String = ""
    var totalVolcbm: Double = 0.0   //材积
    var totalActual: Double = 0.0   //实重
    var totalWeig: Double = 0.0     //重量
    var totalCou: Int = 0           //箱数
    var totalPcs: Int = 0

    var boardRuleId: Long = 0
    var boardRuleName: String = ""
    var boardMaxWeig: Double = 0.0  //最大允许装载量
    var createUserId: Int = 0
    var createUserName: String = ""
    /**
     * Creation time is held as a String here, while modifyDataTime below is a Long.
     */
    var createDatetime: String = ""

    var modifyUserName: String = ""
    var modifyDataTime: Long = 0

    var customsTypes: String = ""
    var customsTypeNames: String = ""
    var productIds: String = ""
    var productNames: String = ""
    var goodsTypes: String = ""
    var goodsTypeNames: String = ""

    var deliveryAgentId: Long = 0
    var deliveryAgentName: String = ""

    var channelIds: String = ""
    var channelNames: String = ""

    var dabillNo: String = ""
    var destIds: String = ""
    var destNames: String = ""
    var dataTimestamp: Long = 0

    var companyId: Int = 0
}
