/*
 * Collects a person and a reason into a BnDriver and hands both to a DriverListener. Tapping the
 * status row opens a SignLogDialog for driverType. Its pick copies the id, name and phone into
 * driver and shows the name. Save needs both a picked name and a non-blank reason before it calls
 * the listener. The listener receives this dialog, and this dialog does not dismiss itself on
 * save.
 */
package net.fenrevia.q5.dialog

import android.content.Context
import android.widget.TextView
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.base.BaseDialog
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.libroot.ui.view.ViewClearEditText
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnDPUser
import net.fenrevia.q5.model.resp.BnDriver

class DriverDialog(
    context: Context,
    val driverType: Int,
    val listener: DriverListener,
) : BaseDialog(context) {
    override fun getLayoutId(): Int {
        return R.layout.dialog_driver_3
    }

    /**
     * Built once per dialog and filled field by field. The listener receives this same instance,
     * so a later pick changes the object it already holds.
     */
    var driver = BnDriver()
    override fun initViews() {
        ViewUtils.setOnClick(findViewById(R.id.im_sd), object : Callback {
            override fun call() {
                dismiss()
            }
        })
        ViewUtils.setOnClick(findViewById(R.id.bt_close), object : Callback {
            override fun call() {
                dismiss()
            }
        })
        ViewUtils.setOnClick(findViewById(R.id.lyStatus), object : Callback {
            override fun call() {
                SignLogDialog(
                    context,
                    driverType,
                    object : OnSignLogSelectListener {
                        override fun onSignLogSelected(dialogPlate: SignLogDialog, bn: BnDPUser) {
                            driver.id = bn.pkUserId
                            driver.userName = bn.pkUserName
                            driver.tel = bn.pkUserTel
                            val tvStatus: TextView = findViewById(R.id.tvStatus)
                            tvStatus.text = bn.pkUserName
                            // Closes the picker from inside its own callback; this dialog stays
                            // open.
                            dialogPlate.dismiss()
                        }
                    }).show()
            }
        })
        ViewUtils.setOnClick(findViewById(R.id.bt_save), object : Callback {
            override fun call() {
                // Blocks save until a person has been picked, showing a toast from a string
                // resource.
                if (driver.userName == "") {
                    ViewUtils.showToast(context.getString(R.string.inteplsellookwen))
                    return
                }
                val etReason: ViewClearEditText = findViewById(R.id.etReason)
                if (etReason.text.toString().trim() == "") {
                    ViewUtils.showToast(context.getString(R.string.notin))
                    return
                }
                // The trimmed text is stored, so "  late  " becomes "late". Whitespace-only input
                // was already refused above.
                driver.reason = etReason.text.toString().trim()
                listener.onDriverSelected(this@DriverDialog, driver)
            }
        })
    }

}
