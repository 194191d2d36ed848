/*
 * Names a source and new field; dataMap stays null until set.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep

@Keep
class BnProblemRespReplaces {
    var newField: String = ""
    var sourceField: String = ""
    var dataMap: HashMap<String, String>? = null
}
