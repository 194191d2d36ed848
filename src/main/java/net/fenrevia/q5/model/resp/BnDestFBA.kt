/*
 * Groups two lists, destinations and warehouse entries, each starting empty rather than null.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnDestFBA: Serializable {
    var destEsDTOS: ArrayList<BnDestFBADest> = arrayListOf()
    var fbaWhEsDTOS: ArrayList<BnDestFBAFba> = arrayListOf()
}
