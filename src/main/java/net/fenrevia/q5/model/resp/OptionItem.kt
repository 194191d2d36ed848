/*
 * A serializable option entry with an optional id and label and value text.
 */
package net.fenrevia.q5.model.resp

import java.io.Serializable

class OptionItem(): Serializable {
    var id: Int? = null
    var label: String = ""
    var value: String = ""
}
