/*
 * Shows the privacy policy screen with a fully colored label that opens the third-party data
 * sharing page through the same ARouter route that AboutActivity's third-party row uses.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.graphics.Color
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

@Route(path = "/zmrj/AboutActivityDetailYS")
class AboutActivityDetailYS : DisposableActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_about_detail_ys
    }

    override fun initTitle(tvTitle: TextView?) {
        tvTitle?.text = "隐私政策"
        ARouter.getInstance().inject(this)
    }

    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    override fun bindViewModel() {
        val builder = SpannableString("第三方数据共享说明")
        val color = ForegroundColorSpan(Color.BLUE)
        // The span covers the whole label, from 0 to its length.
        builder.setSpan(color, 0, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val tvWb = findViewById<TextView>(R.id.tvTh)
        tvWb.text = builder
        // A shared singleton callback; it holds no activity reference, because navigation needs
        // only the route.
        ViewUtils.setOnClick(findViewById<TextView>(R.id.tvTh), OpenThirdDetailAction)
    }

    /**
     * 打开第三方
     */
    private object OpenThirdDetailAction : Callback {
        override fun call() {
            ARouter.getInstance().build("/zmrj/AboutActivityDetailThird").navigation()
        }
    }
}
