/*
 * Describes one destination inside BnDestFBA, with Long ids and empty-string defaults.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnDestFBADest : Serializable {
    var destName: String = ""

    var id: Long = 0

    var destCode: String = ""

    var hotDestId: Long = 0

}
