/*
 * Lets the user edit a prefilled amount and hands the parsed number back through AmountCallback.
 * Confirming does not close the dialog; the callback gets the dialog so it can dismiss it, while
 * the im_sd and bt_close views close it with no result.
 */
package net.fenrevia.q5.dialog

import android.content.Context
import android.widget.Button
import android.widget.LinearLayout
import net.fenrevia.libroot.base.BaseDialog
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.libroot.ui.view.ViewClearEditText
import net.fenrevia.q5.R

class AmountDialog(
    context: Context,
    private val amount: Double,
    val inteDialogPlate: AmountCallback
) : BaseDialog(context) {
    override fun getLayoutId(): Int =R.layout.dialog_amount

    override fun initView() {
        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.im_sd)) {
            dismiss()
        }

        ViewUtils.setOnClick(findViewById<Button>(R.id.bt_close)) {
            dismiss()
        }

        // The field starts with Double.toString of the amount, so 100 shows as 100.0.
        findViewById<ViewClearEditText>(R.id.etReason).setText(amount.toString())

        ViewUtils.setOnClick(findViewById<Button>(R.id.bt_save)) {
            val reason = findViewById<ViewClearEditText>(R.id.etReason)
            // Surrounding spaces are trimmed; empty or non-numeric text such as abc gives null,
            // which shows a toast and skips the callback.
            val value = reason.text.toString().trim().toDoubleOrNull()
            if (value == null) {
                ViewUtils.showToast(context.getString(R.string.input_amount))
                return@setOnClick
            }
            inteDialogPlate.onConfirmed(this, value)
        }
    }
}
