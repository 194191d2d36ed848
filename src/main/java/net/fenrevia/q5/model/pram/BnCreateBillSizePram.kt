/*
 * Sizes of one group of pieces in a bill; Gson maps the short property names to actual, length,
 * width and height, and each measure starts at zero.
 */
package net.fenrevia.q5.model.pram

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.math.BigDecimal

@Keep
class BnCreateBillSizePram : Serializable {
    var pcs: Int = 0 //件数
    @SerializedName("actual")
    var weig: BigDecimal = BigDecimal(0.0) //重量

    @SerializedName("length")
    var long: BigDecimal = BigDecimal(0.0) //长
    @SerializedName("width")
    var kuan: BigDecimal = BigDecimal(0.0) //宽
    @SerializedName("height")
    var gao: BigDecimal = BigDecimal(0.0) //高

}
