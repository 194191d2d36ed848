/*
 * Serializable bean naming a source and new field, with a string-to-string map.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep

import java.io.Serializable

@Keep
class BnReplacesBean : Serializable {

    var sourceField: String = ""
    var newField: String = ""

    var dataMap: HashMap<String, String> = HashMap()
}
