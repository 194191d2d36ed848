/*
 * Holds one scanned item with its piece count and an error message, defaulting empty or zero.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnInKuBean:Serializable {
    var scanNo:String = ""
    var referenceno:String =""
    var pcs:Int = 0
    var errorMsg:String  = ""
}
