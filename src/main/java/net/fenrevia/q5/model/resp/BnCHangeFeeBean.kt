/*
 * Fee record kept by @Keep but, unlike the other beans here, not Serializable. Java serialization
 * of any Serializable object holding it therefore throws NotSerializableException. Money fields
 * start at 0.0 and text fields at empty strings.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep

@Keep
class BnCHangeFeeBean {
    var id: Int = 0
    var remark2: String = ""
    var remark: String = ""      //备注
    var arCalcCategory: String = ""    //计费类型
    /**
     * The standard rate is an Int while the charge below is a Double.
     */
    var chargeStandard: Int = 0   //标准费率
    var charge: Double = 0.toDouble()      //应收
    var createDatetime: Long = 0
    var orderId: Int = 0
    var ardedCode: String = ""
    var integralCashOffsetCharge: Double = 0.0
    var auditState: String = ""   //审核状态
    var exch: Int = 0
    var createUserName: String = ""
    var membershipArId: Int = 0
    var companyId: Int = 0
    var calcUnit: String = ""
    var changeBcType: String = ""
    var formula: String = ""
    var chargeCur: String = ""
    var standardCur: String = ""
    var modifyUserName: String = ""
    var membershipName: String = ""
    var membershipAccount: String = ""
    var saleStatId: Int = 0
    var isDel: Boolean = false
    var favourableCharge: Double = 0.toDouble()
    var billingState: String = ""
    var writeoffCharge: Double = 0.0
    var ardedName: String = ""
    var membershipArNo: String = ""
    var membershipId: Int = 0
}
