/*
 * Serializable model for one field row held in BnSimpleTable.dtls, with a check flag that defaults
 * to false.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep

import java.io.Serializable

@Keep
class BnSimpleTableBean: Serializable {
    var check: Boolean = false
    var languageName: String = ""
    var fieldNo: String = ""
    var fieldName: String = ""
    var sortOrder: String = ""
}
