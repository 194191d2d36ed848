/*
 * Same behaviour as ConfirmDownloadListener: any click calls startApkDownload with the held check,
 * then dismisses the dialog.
 */
package net.fenrevia.q5.activity

import android.content.DialogInterface

import net.fenrevia.q5.model.BnRspsApkCheck

class RetryDownloadListener(
    private val check: BnRspsApkCheck,
    private val activity: MainActivity
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        activity.startApkDownload(check)
        dialog.dismiss()
    }
}
