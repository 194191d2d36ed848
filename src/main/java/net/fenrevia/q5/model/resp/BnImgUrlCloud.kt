/*
 * Holds six String values, each starting empty, with names kept in their mixed casing and
 * underscores.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnImgUrlCloud :Serializable {
    var key:String=""
    var signature:String=""
    var OSSAccessKeyId:String =""
    var success_action_status:String =""
    var callback:String=""
    var policy:String=""
}
