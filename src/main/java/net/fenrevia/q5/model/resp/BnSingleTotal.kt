/*
 * Serializable wrapper carrying a list of BnSingleSize entries, empty until filled.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep

import java.io.Serializable

@Keep
class BnSingleTotal: Serializable {
    var list: ArrayList<BnSingleSize> = ArrayList()
}
