/*
 * A serializable holder of an OptionItem list whose reference outsiders cannot reassign.
 */
package net.fenrevia.q5.model.resp

import java.io.Serializable

class OptionList():Serializable {
    var items: ArrayList<OptionItem> = ArrayList<OptionItem>()
        private set
}
