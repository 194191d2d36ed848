/*
 * Serializable wrapper holding a single OptionList, created non-null at construction.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnBagPrint  : Serializable{
    var PRINT_LABEL = OptionList()
}
