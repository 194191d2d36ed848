/*
 * Holds one replacement entry: two field names and a string-to-string map.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep

@Keep
class BnOrderRespReplaces {
    var sourceField: String = ""
    var newField: String = ""
    var dataMap: HashMap<String,String> = hashMapOf()
}
