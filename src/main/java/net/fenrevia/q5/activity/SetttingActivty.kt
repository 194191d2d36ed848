/*
 * Settings screen with two rows, each opening another screen through ARouter by handing
 * ViewUtils.setOnClick a singleton Callback.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import net.fenrevia.libroot.base.DisposableActivity
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R

@Route(path = "/zmrj/SetttingActivty")
class SetttingActivty : DisposableActivity() {
    override fun initTitle(view: TextView?) {
        view?.text = "设置"
        ARouter.getInstance().inject(this)
    }

    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    override fun bindViewModel() {
        // The actions are stateless objects, so the same instances serve as click handlers every
        // time the screen is bound.
        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.llDrawerBlue),PrintBleSettingAction)
        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.llDrawerLocal),ChangeLocalAction)
    }

    override fun getLayoutId(): Int = R.layout.activity_setting
}
