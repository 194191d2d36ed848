/*
 * Singleton dialog handler that closes the dialog, then calls finishAllActivities on the shared
 * ActivityStack instance.
 */
package net.fenrevia.q5.activity

import android.content.DialogInterface

import net.fenrevia.libroot.ui.ActivityStack

object DismissAndStopListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        ActivityStack.getInstance().finishAllActivities()
    }
}
