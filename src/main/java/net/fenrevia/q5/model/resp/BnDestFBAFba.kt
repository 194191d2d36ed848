/*
 * Describes one warehouse entry in BnDestFBA, with its id, destination fields and warehouse
 * fields, all starting empty or zero.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnDestFBAFba : Serializable {
    var id: Long = 0

    var destName: String = ""

    var whCode: String = ""

    var destId: Long = 0

    var destCode: String = ""

    var whName: String = ""

}
