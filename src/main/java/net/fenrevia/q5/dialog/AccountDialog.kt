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
    override fun getLayoutId(): Int = 2131427483

    @SuppressLint("SetTextI18n", "SuspiciousIndentation")
    override fun initView() {
        ViewUtils.setOnClick(findViewById<Button>(R.id.btCopy)) {
            val detailInfo = context.getString(2131756485) + acc + "\n" +
                    context.getString(2131756487) + pwd + "\n" +
                    context.getString(2131756489) + url + "\n"
            val cm = context.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as ClipboardManager
            cm.setPrimaryClip(ClipData.newPlainText("simple text", detailInfo))
            ViewUtils.showToast("已复制到剪贴板")
            dismiss()
        }
        ViewUtils.setOnClick(findViewById<Button>(R.id.btClose)) {
            dismiss()
        }

        val tAccount = findViewById<TextView>(R.id.tvAccount)
        tAccount.text = context.getString(2131756485) + acc
        val tPwd = findViewById<TextView>(R.id.tvPwd)
        tPwd.text = context.getString(2131756487) + pwd
        val tAddr = findViewById<TextView>(R.id.tvAddr)
        tAddr.text = context.getString(2131756489) + url
    }
}
