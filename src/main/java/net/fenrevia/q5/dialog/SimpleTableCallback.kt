/*
 * Receives the BnSimpleTableBean tapped in a SimpleTableDialog, together with that dialog.
 */
package net.fenrevia.q5.dialog

import net.fenrevia.q5.model.resp.BnSimpleTableBean

interface SimpleTableCallback {
    fun onSelected(dialog: SimpleTableDialog, item: BnSimpleTableBean)
}
