/*
 * Serializable model of one membership record with its account, contact details, level, state and
 * assigned staff ids.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep

import java.io.Serializable

@Keep
class BnVip: Serializable {
    var id: Int = 0
    var companyId: Int = 0
    var membershipAccount: String = ""
    var membershipLevelId: Int = 0
    /**
     * Unlike the other ids, which default to 0, this one is nullable and stays null until set.
     */
    var membershipTypeId: Int? = null
    var membershipMail: String = ""
    var membershipName: String = ""
    var membershipState: String = ""
    var membershipTel: String = ""
    var saleStatId: Int = 0
    var exclusiveCustomerServiceUserId: Int = 0
    var salesUserId: Int = 0
    /**
     * Kotlin generates isCheck() and setCheck() as the accessors for this property.
     */
    var isCheck: Boolean = false
}
