/*
 * Holds one selectable name and value pair with its chosen flag.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnLocalChange : Serializable {
    var localName = "" //标识
    var localValue = "" //值
    var choose = false //是否选中
}
