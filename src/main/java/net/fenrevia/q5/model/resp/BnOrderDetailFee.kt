/*
 * Holds one fee line of an order as a Serializable response model, with whole-number ids and
 * flags, Double totals, rates and charges, and String codes, states, names and remarks. Every
 * field is mutable and starts at zero, false or an empty string, so a newly built object holds no
 * nulls. The androidx @Keep annotation keeps the class and its members from being removed or
 * renamed when the code is shrunk.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnOrderDetailFee : Serializable {

    // 索引
    var id: Int = 0

    // 公司
    var companyId: Int = 0

    // 创建日期
    var createDatetime: Long = 0

    // 汇率
    var exch: Int = 0

    /**
     * Stored as a whole number, unlike the Double charge amounts further down.
     */
    var favourableCharge: Int = 0

    // 是否删除
    var isDel: Boolean = false

    // 销售状态ID
    var saleStatId: Int = 0

    // 会员应收ID
    var membershipArId: Int = 0

    // 会员ID
    var membershipId: Int = 0

    /**
     * Also a whole number, like favourableCharge and writeoffCharge.
     */
    var integralCashOffsetCharge: Int = 0

    // 订单号
    var orderId: Int = 0

    var writeoffCharge: Int = 0

    // 应收总计
    var arTotalCharge: Double = 0.toDouble()

    // 应付总计
    var apTotalCharge: Double = 0.toDouble()

    // 燃油附加费
    var fuelRate: Double = 0.toDouble()

    // 销售标准总计
    var scTotalCharge: Double = 0.toDouble()

    // 成本总计
    var spTotalCharge: Double = 0.toDouble()

    // 费用
    var charge: Double = 0.toDouble()

    /**
     * Kept next to charge as a separate Double with its own default.
     */
    var chargeStandard: Double = 0.toDouble()

    // 费用单位
    var arCalcCategory: String = ""

    // 费用代码
    var ardedCode: String = ""

    // 费用项目
    var ardedName: String = ""

    /**
     * Held as free text, like billingState and writeoffState below.
     */
    var auditState: String = ""

    // 开账单状态
    var billingState: String = ""

    // 计算单位
    var calcUnit: String = ""

    // 改变的费用类型
    var changeBcType: String = ""

    // 货币
    var chargeCur: String = ""

    // 创建人
    var createUserName: String = ""

    // 计算公式
    var formula: String = ""

    // 成员账户
    var membershipAccount: String = ""

    // 会员应收单号
    var membershipArNo: String = ""

    // 成员名称
    var membershipName: String = ""

    // 修改人
    var modifyUserName: String = ""

    // 冲销状态
    var writeoffState: String = ""

    // 备注
    var remark: String = ""

    // 冲销费用备注
    var remark2: String = ""
}
