/*
 * Serializable bean pairing a product id with its code and name.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep

import java.io.Serializable

@Keep
class BnProduct : Serializable {

    var id: Int = 0
    var productCode: String = ""
    var productName: String = ""
}
