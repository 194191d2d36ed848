/*
 * Shows an account name, password and address in a dialog and lets the user copy all three to the
 * clipboard or close it. initViews sets the title, fills three labels from string resources plus
 * the constructor values, and wires the two buttons, each of which ends by dismissing the dialog.
 */
package net.fenrevia.q5.dialog

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Button
import android.widget.TextView
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.base.BaseDialog
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R

class AccountDialog2(context: Context, val account: String, val password: String, val url: String) :
    BaseDialog(context) {

    override fun getLayoutId(): Int = R.layout.dialog_account_with_btns

    @SuppressLint("SetTextI18n", "SuspiciousIndentation")
    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = context.getString(R.string.sys_account)
        ViewUtils.setOnClick(findViewById<Button>(R.id.btCopy), object : Callback {
            override fun call() {
                // Builds three lines, each a label resource followed by its value and a newline;
                // with account "alice", the first line is the account-name label then "alice".
                val clipStr = StringBuilder().apply {
                    append(context.getString(R.string.bt_account_name)).append(account).append("\n")
                    append(context.getString(R.string.bt_account_pwd)).append(password).append("\n")
                    append(context.getString(R.string.bt_account_addr)).append(url).append("\n")
                }.toString()
                val clipboard: ClipboardManager =
                    context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // "simple text" is only the clip's description; the copied content is clipStr.
                val clipData = ClipData.newPlainText("simple text", clipStr)
                clipboard.setPrimaryClip(clipData)
                ViewUtils.showToast("已复制到剪贴板")
                // Dismissal comes after the clipboard write and the toast, so the dialog closes
                // only once the copy has been made.
                dismiss()
            }
        })

        ViewUtils.setOnClick(findViewById<Button>(R.id.btClose), object : Callback {
            override fun call() {
                dismiss()
            }
        })

        // Label and value are joined with no separator, so any spacing between them must come from
        // the string resource.
        with(findViewById<TextView>(R.id.tvAccount)) {
            text = this@AccountDialog2.context.getString(R.string.bt_account_name) + account
        }

        with(findViewById<TextView>(R.id.tvPwd)) {
            text = this@AccountDialog2.context.getString(R.string.bt_account_pwd) + password
        }
        with(findViewById<TextView>(R.id.tvAddr)) {
            text = this@AccountDialog2.context.getString(R.string.bt_account_addr) + url
        }
    }
}
