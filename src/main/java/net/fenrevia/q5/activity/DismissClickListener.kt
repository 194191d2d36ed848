/*
 * Shared dialog button listener whose click does nothing beyond the dialog's own default handling.
 */
package net.fenrevia.q5.activity

import android.content.DialogInterface

internal object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {}
}
