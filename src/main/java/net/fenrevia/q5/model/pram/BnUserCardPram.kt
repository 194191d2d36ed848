/*
 * Mutable holder of card and contact strings plus a user id; not Serializable, defaults empty.
 */
package net.fenrevia.q5.model.pram

import androidx.annotation.Keep

@Keep
class BnUserCardPram  {
    var addr = ""
    var headPortraitUrl = ""
    var phone = ""
    var tel = ""
    var position = ""
    var remark = ""
    var visitingCardName = ""
    var wechat = ""
    var state = ""
    var city = ""
    var county = ""
    var userId = 0
}
