/*
 * Dialog click listener whose handler ignores the click, for buttons needing no action.
 */
package net.fenrevia.q5.activity

import android.content.DialogInterface

object NoOpDialogListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {

    }

}
