/*
 * Callback through which DailiDialog returns the entry the user tapped.
 */
package net.fenrevia.q5.dialog

import net.fenrevia.q5.model.resp.BnDaili

interface OnDailiSelectListener {
    fun onDailiSelected(dialog: DailiDialog, daili: BnDaili)
}
