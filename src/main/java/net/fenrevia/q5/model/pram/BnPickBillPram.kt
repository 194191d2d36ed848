package net.fenrevia.q5.model.pram

import androidx.annotation.Keep

import java.io.Serializable
import java.math.BigDecimal

/**
 * @property apptActual 实际重量（拍货后的值）
 * @property apptPickupDatetime 预约取货时间(开始时间)
 * @property apptVolcbm 材积/体积(拍货后的值)
 * @property apptPcs 件数(拍货后的值)
 * @property apptRemark 预约信息
 */
@Keep
class BnPickBillPram : Serializable {
    var id: Int = 0

    var pkCompany: String = ""// 提货单位(拍货后的值)

    /**
     * One string holding every id, e.g. "12,15"; it is empty when there are no attachments.
     */
    var pkbillFileIds: String = ""// 附件（多个id逗号分隔）

    var exclusiveCustomerServiceUserId: Int? = null// 传这条运单绑定的客服

    var pkName: String = ""                // 发货人
    var pkTel: String = ""                 // 发货人电话
    var pkAddr: String = ""                // 收运地址
    var pkAddr2: String = ""               // 详细地址
    var membershipId: Int? = null            // 客户id
    var apptPickupDatetime: Long = 0       // 预约取货时间(开始时间)
    /**
     * Unlike the start time, this can be null, yet it starts as 0, so an unset end time stays 0
     * until it is nulled.
     */
    var endPickupDatetime: Long? = 0       // 预约取货时间(结束时间)
    /**
     * Built from the string "0", so its scale is 0; equals() treats it as unequal to 0.00, while
     * compareTo() treats them as equal.
     */
    var apptActual: BigDecimal = BigDecimal("0")            // 实际重量
    var apptVolcbm: BigDecimal = BigDecimal("0")            // 材积
    var apptPcs: Int = 0                   // 件数
    var apptRemark: String = ""            // 预约信息
    var pkLocation: String = ""            // 收运地点
    var customsType: String = ""         // 报关类型
    var productId: Int? = null                  // 产品类型
    var apptType: String = ""            // 预约类型
    var salesUserId: Int? = null              // 业务员id
    var membershipAccount: String = ""      // 会员代码
    var membershipName: String = ""         // 客户名称
}
