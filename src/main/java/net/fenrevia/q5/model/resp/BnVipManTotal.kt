/*
 * Serializable page of BnVipManager entries, where hasNextPage defaults to true.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep

import java.io.Serializable

@Keep
class BnVipManTotal: Serializable {
    var hasNextPage: Boolean = true
    var list: ArrayList<BnVipManager> = ArrayList()
}
