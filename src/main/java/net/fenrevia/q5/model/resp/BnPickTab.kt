/*
 * Pairs a state string with its count in one serializable bean.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnPickTab : Serializable{
    var count: Int = 0
    var state: String = ""
}
