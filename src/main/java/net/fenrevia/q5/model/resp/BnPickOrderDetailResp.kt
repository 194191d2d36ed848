/*
 * Holds one detail response as a mutable bean whose fields all start with defaults, so a freshly
 * built instance holds no nulls except membershipTypeId. @Keep stops code shrinking from removing
 * or renaming the class and its members. Serializable lets the whole object be written by Java
 * serialization, but that only works if the nested list and pkbill bean types are serializable
 * too.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable
import java.util.ArrayList

@Keep
class BnPickOrderDetailResp : Serializable {

    /**
     * Numeric ids, counts and Long datetimes default to 0 when no value is assigned.
     */
    var apptPcs: Int = 0
    var apptPickupDatetime: Long = 0
    var companyId: Int = 0
    var createDatetime: Long = 0
    var dataTimestamp: Long = 0
    var destId: Int = 0
    var dispatchAreaId: Int = 0
    var dispatchDatetime: Long = 0
    var dispatchUserId: Int = 0
    var endPickupDatetime: Long = 0
    var exclusiveCustomerServiceUserId: Int = 0
    var id: Int = 0
    var membershipId: Int = 0
    /**
     * This is the only nullable number, so a missing value stays distinct from 0.
     */
    var membershipTypeId: Int? = null
    var modifyDatetime: Long = 0
    var orderId: Int = 0
    var pkStatId: Int = 0
    var pkUserId: Int = 0
    var pkbillId: Int = 0
    var pkbillStatId: Int = 0
    var productId: Int = 0
    var salesUserId: Int = 0
    /**
     * Collections start empty rather than null, so callers can iterate a new instance directly.
     */
    var list: ArrayList<BnPickOrderRespListBean> = arrayListOf()
    var replaces: ArrayList<BnReplacesBean> = arrayListOf()
    /**
     * This nested object is built eagerly, using the same bean type that tasks holds.
     */
    var pkbill: BnPickOrderRespDetailBean = BnPickOrderRespDetailBean()
    var tasks: ArrayList<BnPickOrderRespDetailBean> = arrayListOf()
    var pkbillFileIds: String = ""
    var membershipAccount: String = ""
    var membershipName: String = ""
    var pickupedFileIds: String = ""
    var pkName: String = ""
    var pkAddr: String = ""
    var pkAddr2: String = ""
    var pkCompany: String = ""
    var customType: String = ""
    var pkTel: String = ""
    var predVol: String = ""
    var pkUserName: String = ""
    var createUserName: String = ""
    var pkUserTel: String = ""
    var pkbillNo: String = ""
    var pkbillTaskState: String = ""
    var pkbillState: String = ""
    var plateNo: String = ""
    /**
     * These three string quantities default to "0", unlike the other string fields.
     */
    var apptActual: String = "0"
    var predActual: String = "0"
    var apptVolcbm: String = "0"
    var apptRemark: String = ""
    var apptType: String = ""
    var taxPayType: String = ""
    var customsType: String = ""
    var goodsTypes: String = ""
    var isconfirmedWeig: String = ""
    var compoundState: String = ""
    var dispatchUserName: String = ""
    var isagainDispatch: String = ""
    var ismanyDispatch: String = ""
    var modifyUserName: String = ""
    var pkChannelType: String = ""
    var pkLocation: String = ""
    var productName: String = ""
    var productCode: String = ""
    var destName: String = ""
    var referenceno: String = ""
}
