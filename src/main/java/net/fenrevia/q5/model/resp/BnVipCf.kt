/*
 * Serializable model holding a tag plus a member's name, account and phone.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep

import java.io.Serializable

@Keep
class BnVipCf: Serializable {
    var tag: String = ""
    var membershipName: String = ""
    var membershipAccount: String = ""
    var membershipTel: String = ""
}
