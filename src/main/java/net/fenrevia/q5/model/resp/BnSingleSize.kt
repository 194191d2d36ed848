/*
 * Serializable model of predicted height, length and width as doubles, plus a predicted actual
 * value as a BigDecimal.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep

import java.io.Serializable
import java.math.BigDecimal

@Keep
class BnSingleSize: Serializable {
    var predHeight: Double = 0.0
    var predLength: Double = 0.0
    var predWidth: Double = 0.0
    var predActual: BigDecimal = BigDecimal(0.0)
}
