package net.fenrevia.q5.dialog

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import net.fenrevia.libroot.util.UtRoot
import net.fenrevia.q5.R
import net.fenrevia.q5.model.BnRspsApkCheck

class ApkCheckDialog(context: Context,
                     bn: BnRspsApkCheck,
                     onClickEnt: DialogInterface.OnClickListener,
                     onClickEsc: DialogInterface.OnClickListener) {

    private val dialog: AlertDialog

    init {
        val time = bn.lonDataTime?.let { UtRoot.getDateStr(it.toLong()) }?: ""
        val content = "\n" + UtRoot.getString(R.string.app_version) +
                "${bn.version}\n" + UtRoot.getString(R.string.sys_introduce) +
                "${bn.remark}\n" + UtRoot.getString(R.string.release_date) + "${time}"

        var msg = UtRoot.getString(R.string.sys_discover_update) + content
        val entStr = UtRoot.getString(R.string.sys_update_download)
        var escStr = UtRoot.getString(R.string.cancel)

        if (bn.strMethod == "2"){
            msg = UtRoot.getString(R.string.sys_compel_discover_update) + content
            escStr = UtRoot.getString(R.string.sys_exit)
        }

        val builder = AlertDialog.Builder(context)
        builder.m(UtRoot.getString(R.string.sys_talk_title))
        builder.g(msg)
        builder.k(entStr,onClickEnt)
        builder.h(escStr,onClickEsc)

        builder.d(false)
        dialog= builder.create()
    }

    fun show(){
        dialog.show()
    }
}
