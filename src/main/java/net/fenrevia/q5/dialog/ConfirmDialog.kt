/*
 * Confirmation dialog that applies title colours from resources. The save button passes the dialog
 * to SelectListener and does not dismiss it, so closing is left to the listener. The close button
 * only dismisses.
 */
package net.fenrevia.q5.dialog

import android.content.Context
import android.widget.LinearLayout
import net.fenrevia.libroot.base.BaseDialog
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R

class ConfirmDialog(ctx: Context, val listener: SelectListener) : BaseDialog(ctx) {

    override fun initViews() {

        ViewUtils.setDialogColors(context, this, ViewUtils.getColor(R.color.dialog_title_text), ViewUtils.getColor(R.color.dialog_title_bg))

        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.bt_save)) {
            listener?.onSelected(this)
        }

        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.bt_close)) {
            dismiss()
        }
    }

    override fun getLayoutId() = R.layout.dialog_confirm
}
