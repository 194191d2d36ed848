/*
 * Pairs a state string with its count, both starting empty or zero.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnHomeTotalBean :Serializable{
    var count:Int=0
    var state:String = ""
}
