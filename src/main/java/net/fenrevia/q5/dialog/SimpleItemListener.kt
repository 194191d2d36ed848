/*
 * Callback receiving a chosen BnSimpleTableBean together with a TableDialog.
 */
package net.fenrevia.q5.dialog

import net.fenrevia.q5.model.resp.BnSimpleTableBean

interface SimpleItemListener {
    fun onSimpleItemSelected(dialogPlate: TableDialog, bn: BnSimpleTableBean)
}
