/*
 * Serializable piece record with a count and Double measures starting at zero.
 */
package net.fenrevia.q5.model.pram

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnPcs : Serializable {
    var pcs = 0
    var actual = 0.0
    var length = 0.0
    var width= 0.0
    var height = 0.0
}
