/*
 * Holds one pickup order entry as parsed from a JSON response, using fastjson, the library whose
 * annotation it carries. Each field has a default, so a key missing from the JSON leaves zero, an
 * empty string or null instead of failing. @Keep stops code shrinking from stripping or renaming
 * the class and its members, which reflection-based parsing relies on. Serializable lets an
 * instance go through Java serialization.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import java.io.Serializable

@Keep
class BnPickOrderRespBean : Serializable {
    var apptPcs: Int = 0 //件数
    var apptPickupDatetime: Long = 0 //预提日
    var companyId: Int = 0 //运营公司编号
    var createDatetime: Long = 0 //建立时间
    var dispatchAreaId: Int = 0 //排派区域id
    var distence: Double = 0.0 //距离
    var endPickupDatetime: Long = 0
    /**
     * The JSON key is isError, and the annotation binds it to this property even though the names
     * differ.
     */
    @JSONField(name = "isError")
    var error: Boolean = false //是否异常
    var id: Int = 0
    var membershipId: Int = 0 //接单人员id
    /**
     * This is the only nullable field in the class, so when the key is absent it stays null rather
     * than 0.
     */
    var membershipTypeId: Int? = null
    var pkbillId: Int = 0 //提单编号

    var pkbillNo: String = "" //凭证编号
    var pkCompany: String = ""
    var pkTel: String = "" //提货仓电话
    var pkUserId: String = "" //上门取件员编号
    var pkUserName: String = "" //上门取件员员工名称
    var pkUserTel: String = "" //上门取件员电话
    var pkbillState: String = ""
    var membershipAccount: String = ""
    var pkAddr: String = ""
    var pickupedFileIds: String = ""
    var membershipName: String = ""
    var pkbillTaskState: String = ""
    var plateNo: String = ""
    /**
     * This is a string that defaults to "0", whereas the detail bean's field of the same name
     * defaults to an empty string.
     */
    var apptActual: String = "0" //实际收件数
    var apptVolcbm: String = "0"
    var apptType: String = "" //提取方式
    var pkLocation: String = ""
    var pkName: String = ""
    var pkAddr2: String = ""
    var pkUserLocation: String = ""
    var productId: Int = 0
    var productName: String = ""
    var productCode: String = ""

}
