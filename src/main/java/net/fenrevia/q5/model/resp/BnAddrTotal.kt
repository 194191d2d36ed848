/*
 * One page of addresses; hasNextPage stays null until set.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnAddrTotal : Serializable {
    var hasNextPage: Boolean? = null
    var list = arrayListOf<BnAddr>()
}
