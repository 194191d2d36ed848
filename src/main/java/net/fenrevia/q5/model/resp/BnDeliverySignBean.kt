/*
 * Holds one delivery record as mutable properties with empty-string or zero defaults, so a missing
 * field still reads as non-null; being Serializable, it can be passed whole.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnDeliverySignBean:Serializable {
    var orderId:Long =0
    var jobno:String =""
    var refno:String = ""
    var referenceno:String =""
    var reName:String =""
    var reTel:String =""
    var reCompany:String =""
    var reCity:String =""
    var reAddr:String =""
    var reZip:String =""
    var labType:String =""
    var daActual:Double = 0.00
    var daVolcbm:Double = 0.00
    var inboundPcs:Int = 0
    var puPcs:Int = 0
    /**
     * Both time fields are Long values that stay 0 until assigned.
     */
    var inboundDatetime:Long = 0
    var odDatetime:Long = 0
    var odbillNo:String =""
    var orderImState:String = ""
    var reState:String =""
    var reCounty:String =""
}
