/*
 * Serializable model pairing a table name with its field rows, which start as an empty list.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep

import java.io.Serializable

@Keep
class BnSimpleTable: Serializable {
    var tableName: String = ""
    var dtls: ArrayList<BnSimpleTableBean> = ArrayList()
}
