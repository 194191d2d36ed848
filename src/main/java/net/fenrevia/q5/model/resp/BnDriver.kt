/*
 * Holds one driver's ids, name, vehicle number, phone and a reason text, all starting zero or
 * empty.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnDriver : Serializable {
    var id: Int = 0
    var pkUserId: Int = 0
    var reason: String = ""
    var userName: String = ""
    var carNo: String = ""
    var userId: Int = 0
    var tel: String = ""
}
