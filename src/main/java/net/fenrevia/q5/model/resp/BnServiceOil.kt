/*
 * Serializable bean holding a fuel rate, category name, and start and end timestamps.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep

import java.io.Serializable

@Keep
class BnServiceOil : Serializable {

    var endDate: Long = 0//毫秒时间戳
    var fuelRate: Double = 0.0
    var startDate: Long = 0//开始时间
    var fuelCategoryName: String = ""
}
