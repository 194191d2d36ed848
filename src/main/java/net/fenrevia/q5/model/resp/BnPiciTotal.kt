/*
 * Pairs a list of BnPici records with their BnReplacesBean replacement entries.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnPiciTotal : Serializable {
    var list: ArrayList<BnPici> = arrayListOf()
    var replaces: ArrayList<BnReplacesBean> = arrayListOf()
}
