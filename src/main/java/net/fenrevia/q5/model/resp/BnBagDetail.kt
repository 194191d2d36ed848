/*
 * Serializable bag record of sizes, totals, status and names, nesting a scan record and a rule
 * map, both built at construction so neither starts null.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnBagDetail : Serializable {
    var closeUserName = ""
    var companyId = 0
    var createDatetime = 0L
    var createUserName = ""
    var createUserId = 0
    var dabagActual: Double = 0.0
    var dabagHeight: Double = 0.0
    var dabagId = 0
    var dabagLength: Double = 0.0
    var daUserName = ""
    var dabagNo = ""
    var dabagStatId = 0
    /**
     * A string, unlike dabagActual and the other Double measures.
     */
    var dabagMaxActual = ""
    var dabagVolcbm: Double = 0.0
    var dabagWidth: Double = 0.0
    var dabagState = ""
    var dabillId = 0
    var dabillNo = ""
    var dataTimestamp: Long = 0
    var deliveryAgentId = 0
    /**
     * A Long, whereas the other ids here are Int.
     */
    var id:Long = 0
    var modifyUserName = ""
    /**
     * A fresh BnBagScan, so order is non-null even before any assignment.
     */
    var order = BnBagScan()
    var packageId = 0
    var packageType = ""
    var sortingRuleId = 0
    var sortingRuleName = ""
    var sortingPort = ""
    var totalActual = 0.0
    var totalCou = 0
    var totalPcs = 0
    var totalDecValue = 0.0
    var ticketMaxDecValue = ""
    var ruleObjectMap = RuleObjectMap()
    var customsTypes = ""
    var goodsTypes = ""  //運貨類型
    var reWhCodes = ""  //代號
    var reZips = ""  //郵區
}
