/*
 * Serializable user record with vehicle, plate, count and dispatch area fields.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnDPUser : Serializable {
    var id: Int = 0
    var pkUserId: Int = 0
    var stateCount: Int = 0
    var allCount: Int = 0
    var vehicleId: Int = 0
    var pkUserName: String = ""
    var pkUserTel: String = ""
    var plateNo: String = ""
    /**
     * online and dispatchArea default to true, while the other fields start at zero or empty.
     */
    var online: Boolean = true
    var dispatchArea: Boolean = true
    /**
     * No type is written, so this is inferred as String from its empty default.
     */
    var dispatchLocalCenter = ""
    var dispatchAreaName: String = ""

    var dispatchStatId: Int = 0
    var dispatchAreaId: Int = 0
    var apptActual: Int = 0
    var apptPcs: Int = 0
    var distence: Double = 0.0


    var companyId: Int = 0
    var createDatetime: Long = 0L
}
