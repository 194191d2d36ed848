/*
 * Create response holding orderId and jobno, defaulting to zero and empty.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnCreateResp : Serializable {
    var orderId: Int = 0
    var jobno: String = ""
}
