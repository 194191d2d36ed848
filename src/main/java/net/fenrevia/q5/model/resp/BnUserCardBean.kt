/*
 * Serializable model of a user's visiting card, holding contact details, address parts, a portrait
 * URL and who created and last modified it.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep

import java.io.Serializable

@Keep
class BnUserCardBean: Serializable {
    var companyId: Int = 0
    var userId: Int = 0
    var addr: String = ""
    var city: String = ""
    var county: String = ""
    var state: String = ""
    /**
     * This field and the other datetime and timestamp fields are Longs that stay 0 until set.
     */
    var createDatetime: Long = 0
    var createUserName: String = ""
    var headPortraitUrl: String = ""
    var modifyDatetime: Long = 0
    var modifyUserName: String = ""
    var phone: String = ""
    var position: String = ""
    var remark: String = ""
    var tel: String = ""
    var visitingCardName: String = ""
    var wechat: String = ""
    var dataTimestamp: Long = 0
    /**
     * Defaults to an empty read-only list instead of null.
     */
    var addrSelect: List<String> = emptyList()
}
