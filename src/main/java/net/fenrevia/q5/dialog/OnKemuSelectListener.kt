/*
 * Callback that receives a BnKemu chosen in a KemuDialog.
 */
package net.fenrevia.q5.dialog

import net.fenrevia.q5.model.BnKemu

interface OnKemuSelectListener {
    fun onKemuSelected(dialog: KemuDialog, kemu: BnKemu)
}
