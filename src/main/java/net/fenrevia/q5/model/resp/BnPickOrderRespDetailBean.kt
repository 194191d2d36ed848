/*
 * Holds the full record of one pickup order as parsed from JSON, with the same kind of defaults as
 * the list entry bean. It shares many field names with BnPickOrderRespBean but adds dispatch,
 * customs, tax, audit and reference fields. Some shared names have different types here. For
 * example, pkUserId is an Int here but a String in the list bean, so copying values between the
 * two beans needs a conversion.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnPickOrderRespDetailBean : Serializable {
    var id: Int = 0
    /**
     * This defaults to an empty string, not the "0" the list bean uses, so code reading it as a
     * number must handle the empty case.
     */
    var apptActual: String = "" //实际收件数
    var apptPcs: Int = 0 //件数
    var apptPickupDatetime: Long = 0 //预提日
    var apptRemark: String = "" //备注
    var apptType: String = "" //提取方式
    var apptVolcbm: String = "" //体积
    /**
     * This is a separate field from apptVolcbm even though both carry the same label, and both are
     * kept as strings.
     */
    var apptVol: String = "" //体积
    var apptWeig: String = "" //重量
    var compoundState: String = "" //复合订单状态
    var companyId: Int = 0 //运营公司编号
    var createDatetime: Long = 0 //建立时间
    var createUserName: String = "" //建立人员名称
    var customsType: String = "" //报单方式
    var destId: Int = 0 //物流商编号
    var destName: String = "" //物流商
    var dispatchAreaId: Int = 0 //排派区域id
    var dispatchDatetime: Long = 0 //排派时间
    var dispatchUserId: Int = 0
    var dispatchUserName: String = ""
    var goodsTypes: String = ""//商品属性
    /**
     * This yes/no flag is stored as a String rather than a Boolean, so it is compared by its text
     * value, as are the two dispatch flags below.
     */
    var isconfirmedWeig: String = "" //是否取货时依实重报价
    var endPickupDatetime: Long = 0
    var exclusiveCustomerServiceUserId: Int = 0 //专属客服
    var isagainDispatch: String = "" //是否需要再次排派
    var ismanyDispatch: String = ""
    var membershipAccount: String = ""
    var membershipId: Int = 0 //接单人员id
    var membershipName: String = ""
    var modifyDatetime: Long = 0
    var modifyUserName: String = ""
    var orderId: Int = 0 //订单编号
    var pickupedFileIds: String = ""
    var pkAddr: String = ""
    var pkAddr2: String = ""
    var pkChannelType: String = "" //提单渠道
    var pkCompany: String = ""
    var pkLocation: String = ""
    var pkName: String = ""
    var customType: String = "" //客户分类
    var pkStatId: Int = 0 //提单状态
    var pkTel: String = "" //提货仓电话
    var taxPayType: String = "" //完税纳税人类型
    /**
     * This is an Int here, while BnPickOrderRespBean declares pkUserId as a String.
     */
    var pkUserId: Int = 0 //上门取件员编号
    var pkUserName: String = "" //上门取件员员工名称
    var pkUserTel: String = "" //上门取件员电话
    var pkbillNo: String = "" //凭证编号
    var pkbillFileIds: String = ""
    var pkbillState: String = "" //凭证状态
    var pkbillStatId: Int = 0
    var plateNo: String = "" //车牌号码
    var productName: String = ""
    var productCode: String = ""
    var productId: Int = 0
    var referenceno: String = ""
    var referenceno2: String = ""
    /**
     * This defaults to 0 when the key is absent, which cannot be told apart from a real zero
     * timestamp.
     */
    var dataTimestamp: Long = 0
    var salesUserId: Int = 0 //业务员
}
