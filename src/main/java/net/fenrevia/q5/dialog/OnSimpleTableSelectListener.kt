/*
 * Callback that SimpleTableDialog2 calls with the tapped row before closing.
 */
package net.fenrevia.q5.dialog

import net.fenrevia.q5.model.resp.BnSimpleTableBean

interface OnSimpleTableSelectListener {

    fun onSimpleTableSelected(dialog:SimpleTableDialog2,bnSimpleTableBean:BnSimpleTableBean)
}
