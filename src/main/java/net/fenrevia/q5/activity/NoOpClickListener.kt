package net.fenrevia.q5.activity

import android.content.DialogInterface

// Dialog button that only lets the dialog close itself.
internal object NoOpClickListener : DialogInterface.OnClickListener {
    /**
     * Stateless singleton, so one instance can serve any number of dialogs.
     */
    override fun onClick(dialog: DialogInterface, dialogInterfaceId: Int) {}
}
