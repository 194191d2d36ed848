/*
 * Maps one order row from the list response; the JSONField names bind the isproblem keys to
 * properties without the is prefix.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import java.io.Serializable
import java.util.Date

/**
 * 列表数据
 * */
@Keep
class BnOrderRespBean : Serializable {
    /** 总运费  */
    var arTotalCharge: Double = 0.0
    /**
     * Numeric fields default to zero and text fields to empty, so a missing key reads as 0 or an
     * empty string, never null.
     */
    var destId: Int = 0
    var id: Int = 0
    var puActual: Double = 0.0
    var puGirth: Double = 0.0
    var puHeight: Double = 0.0
    var puLength: Double = 0.0
    var puPcs: Int = 0
    var puVol: Double = 0.0
    var puWeig: Double = 0.0
    var puWidth: Double = 0.0
    /** 是否有问题件 */
    @field:JSONField(name = "isproblem")
    var problem: Boolean = false
    @field:JSONField(name = "isproblemAfter")
    var problemAfter: Boolean = false
    var productId: Int = 0
    var withStatId: Int = 0
    var jobno: String = ""
    var refno: String = ""
    var referenceno2: String = ""
    var referenceno: String = ""
    var productCode: String = ""
    var productName: String = ""
    /** 状态 */
    var orderState: String = ""
    var destName: String = ""
    var withStatName: String = ""
    var membershipAccount: String = ""
    var membershipName: String = ""
    /**
     * Defaults to the time the object is built when the response has no value.
     */
    var orderDatetime: Date = Date()
    var predPcs: String = ""
    var predWeig: String = ""
}
