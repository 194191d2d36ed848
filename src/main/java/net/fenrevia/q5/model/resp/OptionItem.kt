package net.fenrevia.q5.model.resp

import java.io.Serializable

class OptionItem(): Serializable {
    var id: Int? = null
        private set
    var label: String = ""
        private set
    var value: String = ""
        private set
}
