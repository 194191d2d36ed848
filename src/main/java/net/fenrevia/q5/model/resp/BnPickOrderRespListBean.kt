/*
 * Holds one pick-order list row as a @Keep, Serializable bean; each var starts at zero or an empty
 * string.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnPickOrderRespListBean : Serializable {
    var destId: Int = 0
    var id: Int = 0
    var predPcs: Int = 0
    var productId: Int = 0
    var puPcs: Int = 0
    var referenceno: String = ""
    var referenceno2: String = ""
    var orderState: String = ""
    var productUrl: String = ""
    /**
     * From here to predActual, measures are strings, so arithmetic needs parsing first.
     */
    var puVolcbm: String = ""
    var puWeig: String = ""
    var predVol: String = ""
    var predVolcbm: String = ""
    var predWeig: String = ""
    var predActual: String = ""
    var productName: String = ""
    var productCode: String = ""
    var destName: String = ""
    var pkbillTaskState: String = ""
    var isconfirmedWeig: String = ""
}
