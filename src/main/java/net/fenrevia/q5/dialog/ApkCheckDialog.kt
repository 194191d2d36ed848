/*
 * Builds a non-cancellable update prompt from an apk-check response, with a download button and a
 * cancel or exit button whose handlers the caller supplies. The AlertDialog is built once in init,
 * and show only displays it.
 */
package net.fenrevia.q5.dialog

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.model.BnRspsApkCheck

class ApkCheckDialog(context: Context,
                     bn: BnRspsApkCheck,
                     onClickEnt: DialogInterface.OnClickListener,
                     onClickEsc: DialogInterface.OnClickListener) {

    private val dialog: AlertDialog

    init {
        // A null lonDataTime leaves the release date empty instead of formatting a timestamp.
        val time = bn.lonDataTime?.let { ViewUtils.getDateStr(it.toLong()) }?: ""
        val content = "\n" + ViewUtils.getString(R.string.app_version) +
                "${bn.version}\n" + ViewUtils.getString(R.string.sys_introduce) +
                "${bn.remark}\n" + ViewUtils.getString(R.string.release_date) + "${time}"

        var msg = ViewUtils.getString(R.string.sys_discover_update) + content
        val entStr = ViewUtils.getString(R.string.sys_update_download)
        var escStr = ViewUtils.getString(R.string.cancel)

        // Only the value "2" switches to the forced-update message and an exit button; any other
        // value, null included, keeps the ordinary prompt with cancel.
        if (bn.strMethod == "2"){
            msg = ViewUtils.getString(R.string.sys_compel_discover_update) + content
            escStr = ViewUtils.getString(R.string.sys_exit)
        }

        val builder = AlertDialog.Builder(context)
        builder.setTitle(ViewUtils.getString(R.string.sys_talk_title))
        builder.setMessage(msg)
        builder.setPositiveButton(entStr,onClickEnt)
        builder.setNegativeButton(escStr,onClickEsc)

        // The back key and outside taps cannot close it, so the user must pick one of the two
        // buttons.
        builder.setCancelable(false)
        dialog= builder.create()
    }

    fun show(){
        dialog.show()
    }
}
