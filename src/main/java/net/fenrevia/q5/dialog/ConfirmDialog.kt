package net.fenrevia.q5.dialog

import android.content.Context
import android.widget.LinearLayout
import net.fenrevia.libroot.dialog.RootDialog
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R

class ConfirmDialog(ctx: Context, val listener: SelectListener) : RootDialog(ctx) {

    override fun initViews() {

        ViewUtils.setDialogColors(context, this, ViewUtils.getResColor(2131100211), ViewUtils.getResColor(2131100210))

        ViewUtils.setClick(findViewById<LinearLayout>(R.id.bt_save)) {
            listener?.onSelected(this)
        }

        ViewUtils.setClick(findViewById<LinearLayout>(R.id.bt_close)) {
            dismiss()
        }
    }

    override fun getLayoutId() = 2131427466
}
