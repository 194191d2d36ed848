package net.fenrevia.q5.activity

import android.content.DialogInterface

class NoOpClickListener internal constructor() : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {}
}
