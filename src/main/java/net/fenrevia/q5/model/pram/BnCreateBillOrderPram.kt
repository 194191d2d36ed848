/*
 * Order part of a bill creation request, held in BnCreateBillPram as its order field; measures use
 * BigDecimal so decimal values keep their exact digits.
 */
package net.fenrevia.q5.model.pram

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.math.BigDecimal

@Keep
class BnCreateBillOrderPram : Serializable {
    var productId: Int = 0
    /**
     * The only nullable id in this class; the other ids default to 0.
     */
    var membershipTypeId :Int?=null

    var membershipId: Int = 0 //客户ID
    var membershipName: String = "" //客户名字
    var membershipAccount: String = ""

    var destId: Int = 0

    var pkbillId: Int = 0
    var predVol: BigDecimal = BigDecimal("0")
    var predWeig: BigDecimal = BigDecimal("0")
    var predVolcbm: BigDecimal = BigDecimal("0")


    /**
     * Gson reads and writes this under the name isconfirmedWeig, and it holds a String, not a
     * Boolean.
     */
    @SerializedName("isconfirmedWeig")
    var confirmedWeig: String = ""
    var compoundState: String = ""
    var predPcs: Int = 0 //件数

    var invoiceType: String = ""  /*发票类型*/
    var predActual: BigDecimal = BigDecimal("0")

    var goodsTypes: String = ""
    var customsType: String = ""

    var taxPayType: String = ""

    var packing: String = ""
    /*包装方式*/

    var referenceno: String = ""
    var referenceno2: String = ""
    var orderRemark: String = "" //备注
}
