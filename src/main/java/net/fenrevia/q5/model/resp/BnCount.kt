/*
 * Pairs a state string with its count, defaulting to empty and zero.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

/**
 * 状态数量
 */
@Keep
class BnCount : Serializable {
    var state: String = ""
    var count: Int = 0
}
