/*
 * Dialog button listener that only dismisses the dialog it belongs to.
 */
package net.fenrevia.q5.activity

import android.content.DialogInterface

internal object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }
}
