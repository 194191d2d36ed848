/*
 * Holds one BnPici record: id and dabillId are integers defaulting to zero, and every other field
 * is a string defaulting to empty.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnPici : Serializable {
    var id = 0
    var dabillNo = ""
    var deliveryAgentName = ""
    var deliveryAgentNo = ""

    var deliveryAgentIds = ""
    var deliveryAgentNames = ""
    var customsTypes = ""
    var deliveryChannel = ""
    var deliveryChannelIds = ""
    var deliveryChannelNames = ""
    var dabillId = 0


}
