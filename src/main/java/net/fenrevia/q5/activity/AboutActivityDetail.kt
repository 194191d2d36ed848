/*
 * Shows the user service agreement screen from its layout; it sets the title and injects ARouter
 * fields, and bindViewModel adds no behavior.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import net.fenrevia.libroot.base.DisposableActivity
import net.fenrevia.q5.R

@Route(path = "/zmrj/AboutActivityDetail")
class AboutActivityDetail : DisposableActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_about_detail
    }

    override fun initTitle(tvTitle: TextView?) {
        tvTitle?.text = "用户服务协议"
        ARouter.getInstance().inject(this)
    }

    /**
     * Left empty, so the layout's own content is shown with no bindings.
     */
    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    override fun bindViewModel() {
    }
}
