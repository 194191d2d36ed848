/*
 * Serializable address record; every string defaults to empty and both ids default to zero.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnAddr : Serializable {
    var id = 0
    var membershipId = 0
    var state = ""
    var pkName = ""
    var pkTel = ""
    var pkAddr = ""
    var pkAddr2 = ""
    var pkCompany = ""
    var pkLocation = ""
}
