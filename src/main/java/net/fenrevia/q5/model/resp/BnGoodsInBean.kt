/*
 * Holds one scanned goods line with counts, size and an exception message.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnGoodsInBean:Serializable {
    var scanNo:String = ""
    var referenceNo:String = ""
    var pcs:Int = 0
    /**
     * Weight and the three dimensions are Doubles defaulting to 0.00, so unset sizes read as zero.
     */
    var actual:Double = 0.00
    var width:Double = 0.00
    var length:Double = 0.00
    var height:Double = 0.00
    var refno:String = ""
    var puPcs:Int = 0
    var predPcs:Int = 0
    var exceptionMsg:String =""
    var tabPos:Boolean = true
    var tabPosInt:Int = 0
}
