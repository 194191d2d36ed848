/*
 * Holds one operation record with operator, node, system, type and the marked field and value.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnPickMesTrack : Serializable {
    var id = ""
    var companyId = 0
    /**
     * Both datetimes are Long numbers, zero when absent.
     */
    var createDatetime = 0L
    var describe = ""
    var isvisibleCompany = ""
    var markField = ""
    var markValue = ""
    var operateDatetime = 0L
    var operateNode: String = ""
    var operateSystem = ""
    var operateSystemName = ""
    var operateType = ""
    var operator = ""
    var tableId = 0
    var tableName = ""
}
