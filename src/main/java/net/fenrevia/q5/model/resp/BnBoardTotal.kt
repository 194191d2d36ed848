/*
 * Holds board and BnReplacesBean lists, both starting empty rather than null.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnBoardTotal : Serializable {
    var list: ArrayList<BnBoard> = ArrayList()
    var replaces: ArrayList<BnReplacesBean> = ArrayList()
}
