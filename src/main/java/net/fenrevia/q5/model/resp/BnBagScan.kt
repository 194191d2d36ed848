/*
 * Serializable scan record of five strings, all defaulting to empty.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnBagScan : Serializable {
    var state = ""
    var scanNo = ""
    var referenceno = ""
    var refno = ""
    var remark = ""
}
