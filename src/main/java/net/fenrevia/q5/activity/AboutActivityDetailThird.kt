/*
 * Shows the third-party data sharing screen with two labels, each colored and made clickable to
 * open an external privacy page. Both follow the same steps: build a SpannableString of label plus
 * link, color it from index 10 to the end, and on click open the link only when some app resolves
 * the view intent. Nothing here depends on a ViewModel; all behavior is set up in bindViewModel.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import net.fenrevia.libroot.base.DisposableActivity
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R

@Route(path = "/zmrj/AboutActivityDetailThird")
class AboutActivityDetailThird : DisposableActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_about_detail_third
    }

    override fun initTitle(tvTitle: TextView?) {
        tvTitle?.text = "第三方数据共享说明"
        ARouter.getInstance().inject(this)
    }

    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    override fun bindViewModel() {
        val builder = SpannableString("第三方隐私政策链接：" + "https://cloud.tencent.com/document/product/269/58094")
        val color = ForegroundColorSpan(Color.BLUE)
        // The prefix is ten characters, so index 10 is where the link starts and builder.length
        // ends the span.
        builder.setSpan(color, 10, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val tvWb = findViewById<TextView>(R.id.tvThird)
        tvWb.text = builder
        ViewUtils.setOnClick(findViewById<TextView>(R.id.tvThird), object : Callback {
            override fun call() {
                val uri = Uri.parse("https://cloud.tencent.com/document/product/269/58094")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // Skips the launch when no app can handle the link, which avoids
                // ActivityNotFoundException.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                }
            }
        })


        val builderTwo = SpannableString("腾讯云 IM APP第三方信息共享清单：" + "https://privacy.qq.com/document/preview/dea84ac4bb88454794928b77126e9246")
        // The span again runs from index 10 to the end of the combined string.
        builderTwo.setSpan(ForegroundColorSpan(Color.BLUE), 10, builderTwo.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val tvWbTwo = findViewById<TextView>(R.id.tvThirdTwo)
        tvWbTwo.text = builderTwo
        // Uses the same click handling as the first label, for the second link.
        ViewUtils.setOnClick(findViewById<TextView>(R.id.tvThirdTwo), object : Callback {
            override fun call() {
                val uri = Uri.parse("https://privacy.qq.com/document/preview/dea84ac4bb88454794928b77126e9246")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                }
            }
        })
    }
}
