/*
 * Callback receiving the bean tapped in a SimpleTableDialog3.
 */
package net.fenrevia.q5.dialog

import net.fenrevia.q5.model.resp.BnSimpleTableBean

interface SimpleTableListener {
    fun onSimpleTableSelected(dialogPlate: SimpleTableDialog3, bn: BnSimpleTableBean)
}
