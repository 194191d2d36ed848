/*
 * Holds one employee user record; isusing stays a plain string here, while isCheck is a Boolean
 * starting false.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnEmpUser : Serializable {
    var userId: Int = 0
    var isusing: String = ""
    var userName: String = ""
    var userNo: String = ""
    var companyId: Int = 0
    var statId: Int = 0
    var isCheck: Boolean = false
}
