/*
 * Shows an account name, password and address as labelled lines and offers to copy all three to
 * the clipboard. The three values are fixed at construction; initView wires the copy and close
 * buttons, which both dismiss the dialog, and fills three text views.
 */
package net.fenrevia.q5.dialog

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Button
import android.widget.TextView
import net.fenrevia.libroot.base.BaseDialog
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R

class AccountDialog(
    context: Context,
    val acc: String,
    val pwd: String,
    val url: String
) : BaseDialog(context) {
    override fun getLayoutId(): Int = R.layout.dialog_account

    @SuppressLint("SetTextI18n", "SuspiciousIndentation")
    override fun initView() {
        ViewUtils.setOnClick(findViewById<Button>(R.id.btCopy)) {
            // Each value gets the same label resource used on screen, and every line ends in a
            // newline, so the copied text is three labelled lines.
            val detailInfo = context.getString(R.string.bt_account_name) + acc + "\n" +
                    context.getString(R.string.bt_account_pwd) + pwd + "\n" +
                    context.getString(R.string.bt_account_addr) + url + "\n"
            val cm = context.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The "simple text" argument is the clip's label, not its content; the content is
            // detailInfo.
            cm.setPrimaryClip(ClipData.newPlainText("simple text", detailInfo))
            ViewUtils.showToast("已复制到剪贴板")
            dismiss()
        }
        ViewUtils.setOnClick(findViewById<Button>(R.id.btClose)) {
            dismiss()
        }

        val tAccount = findViewById<TextView>(R.id.tvAccount)
        tAccount.text = context.getString(R.string.bt_account_name) + acc
        val tPwd = findViewById<TextView>(R.id.tvPwd)
        tPwd.text = context.getString(R.string.bt_account_pwd) + pwd
        val tAddr = findViewById<TextView>(R.id.tvAddr)
        tAddr.text = context.getString(R.string.bt_account_addr) + url
    }
}
