/*
 * Top-level bill creation request that groups the order, the sdre block, uploaded files and
 * per-piece sizes.
 */
package net.fenrevia.q5.model.pram

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

@Keep
class BnCreateBillPram : Serializable {
    var orderId: Int? = null
    var order: BnCreateBillOrderPram = BnCreateBillOrderPram()
    var sdre: BnCreateSdPram = BnCreateSdPram()

    val isApp = true
    var files: ArrayList<BnUpImgFilePram> =
        arrayListOf()

    /**
     * Gson uses the name appPieces for this list.
     */
    @SerializedName("appPieces")
    var pieces: ArrayList<BnCreateBillSizePram> =
        arrayListOf()

}
