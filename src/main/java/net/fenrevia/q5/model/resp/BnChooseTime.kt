/*
 * Selection flag plus start and end Long times, defaulting to false and zero.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnChooseTime : Serializable {
    var choose: Boolean = false
    var startTime: Long = 0
    var endTime: Long = 0
}
