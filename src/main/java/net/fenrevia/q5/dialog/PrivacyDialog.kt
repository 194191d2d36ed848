/*
 * Asks the user to accept the service agreement and privacy policies, with each document name in
 * the prompt as a blue link that opens its own screen. The answer goes to ResultListener.onResult
 * as true for the save view and false for the close view; this dialog never dismisses itself, and
 * setCancelable(false) stops back presses and outside taps from closing it.
 */
package net.fenrevia.q5.dialog

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import net.fenrevia.libroot.base.BaseDialog
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.activity.AboutActivityDetail
import net.fenrevia.q5.activity.AboutActivityDetailThird
import net.fenrevia.q5.activity.AboutActivityYSZM

class PrivacyDialog(
    context: Context,
    val inteDialogPlate: ResultListener): BaseDialog(context) {
    override fun getLayoutId(): Int =R.layout.dialog_privacy

    override fun initView() {
        ViewUtils.setDialogColors(context, this, ViewUtils.getColor(R.color.dialog_title_text), ViewUtils.getColor(R.color.dialog_title_bg))
        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.bt_save)) {
            inteDialogPlate.onResult(this, true)
        }

        // The clickable blue range runs from index 7 to the end, which is 13 here, so only the
        // last six characters act as the agreement link; changing the text means recounting the
        // start index.
        val title = SpannableString("请同意跨境Q5用户服务协议")
        title.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(context, AboutActivityDetail::class.java)
                context.startActivity(intent)
            }
        }, 7, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        title.setSpan(ForegroundColorSpan(Color.BLUE), 7, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // The leading separator at index 0 stays plain and the link starts at index 1; title3 uses
        // the same layout.
        val title2 = SpannableString("、隐私政策")
        title2.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(context, AboutActivityYSZM::class.java)
                context.startActivity(intent)
            }
        }, 1, title2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        title2.setSpan(ForegroundColorSpan(Color.BLUE), 1, title2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val title3 = SpannableString("、第三方隐私政策")
        title3.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(context, AboutActivityDetailThird::class.java)
                context.startActivity(intent)
            }
        }, 1, title3.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        title3.setSpan(ForegroundColorSpan(Color.BLUE), 1, title3.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Appending a SpannableString copies its spans too, so each link keeps its range within
        // the combined prompt.
        val fullTitle = SpannableStringBuilder()
        fullTitle.append(title)
        fullTitle.append(title2)
        fullTitle.append(title3)

        findViewById<TextView>(R.id.da_title).text = fullTitle
        // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpans.
        findViewById<TextView>(R.id.da_title).movementMethod = LinkMovementMethod.getInstance()

        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.bt_close)) {
            inteDialogPlate.onResult(this, false)
        }

        setCancelable(false)
    }
}
