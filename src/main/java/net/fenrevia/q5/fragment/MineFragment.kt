/*
 * Builds the profile screen from cached session data. initData reads the cached menu tree and
 * collects the children of the "MMSAPP-MY" entry. It uses their menu numbers to show or hide the
 * two VIP rows. It then fills the avatar, role, company, user, station, version and paper labels
 * from CacheManager and wires each row to a navigation callback. Logout goes through ConfirmDialog
 * and LogoutConfirmListener.
 */
package net.fenrevia.q5.fragment

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import net.fenrevia.libroot.base.DisposableFragment
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.ui.ActivityStack
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.XCRoundImageView
import net.fenrevia.q5.dialog.ConfirmDialog
import net.fenrevia.q5.dialog.SelectListener
import net.fenrevia.q5.model.resp.BnInfoMenu

class MineFragment: DisposableFragment() {

    /**
     * Permission flags for the VIP management and VIP rows. They start false and are only ever set
     * to true, in initData.
     */
    private var vipManEnabled:Boolean = false
    private var vipCfEnabled:Boolean = false
    /**
     * Holds the child menus of the "MMSAPP-MY" entry. It is cleared at the start of each initData
     * run so entries are not duplicated.
     */
    private val menus = ArrayList<BnInfoMenu>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        // The cached "user_roles" value is a JSON array of menu entries, and each entry carries
        // its own children.
        val menuStr = CacheManager.getInstance().get("user_roles")
        val listSimple = JSON.parseArray(menuStr, BnInfoMenu::class.java)
        menus.clear()
        if (listSimple.isNotEmpty()){
            for (bean in listSimple) {
                // Only entries whose menuNo is exactly "MMSAPP-MY" contribute. If several match,
                // the children of all of them are added in order.
                if (bean.menuNo == "MMSAPP-MY"){
                    menus.addAll(bean.children)
                }
            }
        }
        // Each VIP row turns on when its menu number appears anywhere among the collected
        // children. For example, children with numbers "MMSAPP-MY-001" and "MMSAPP-MY-003" show
        // the management row and hide the other row.
        for (menu in menus) {
            if (menu.menuNo == "MMSAPP-MY-002"){
                vipCfEnabled = true
            }
            if (menu.menuNo == "MMSAPP-MY-001"){
                vipManEnabled = true
            }
        }
        if (vipCfEnabled){
            requireView().findViewById<LinearLayout>(R.id.llDrawerVipCf).visibility= View.VISIBLE
        }else{
            requireView().findViewById<LinearLayout>(R.id.llDrawerVipCf).visibility= View.GONE
        }
        if (vipManEnabled){
            requireView().findViewById<LinearLayout>(R.id.llDrawerVipMan).visibility = View.VISIBLE
        }else{
            requireView().findViewById<LinearLayout>(R.id.llDrawerVipMan).visibility = View.GONE
        }
        // A non-empty cached avatar is loaded with Glide, which shows the loading image while
        // fetching and the male icon if the load fails.
        if (CacheManager.getInstance().get("avatar") != ""){
            Glide.with(activity.applicationContext).load(CacheManager.getInstance().get("avatar")).placeholder(R.drawable.img_avatar_loading).error(R.drawable.ico_avatar_man).into(requireView().findViewById(R.id.im_Img) as XCRoundImageView)
        }else{
            // With no avatar, sex "M" or an empty string picks the male icon, and any other value
            // picks the female icon.
            if (ApiClient.getInfoSite().sex == "M" || ApiClient.getInfoSite().sex == "" ){
                requireView().findViewById<ImageView>(R.id.im_Img).setImageDrawable(activity.resources.getDrawable(R.drawable.ico_avatar_man))
            }else{
                requireView().findViewById<ImageView>(R.id.im_Img).setImageDrawable(activity.resources.getDrawable(R.drawable.ico_avatar_woman))
            }
        }
        requireView().findViewById<TextView>(R.id.tvDrawerRale).text = CacheManager.getInstance().getString("me_roleName", "")
        // Shows the company name followed by its id in parentheses. For example, name "A" and id
        // 12 give "A(12)". A missing id falls back to 0.
        requireView().findViewById<TextView>(R.id.tvDrawerCompany).text = CacheManager.getInstance().getString("me_companyName", "") + "(" + CacheManager.getInstance().getInt("me_companyId", 0) + ")"
        requireView().findViewById<TextView>(R.id.tvDrawerUser).text = CacheManager.getInstance().getString("me_userName", "")
        requireView().findViewById<TextView>(R.id.tvDrawerSite).text = String.format(getString(R.string.frag_mine_role_sta), CacheManager.getInstance().getString("me_statName", ""))
        requireView().findViewById<TextView>(R.id.tvVersion).text = "当前版本号：" + ViewUtils.getVersionName()
        ViewUtils.setOnClick(requireView().findViewById<LinearLayout>(R.id.llDrawerSetting), SettingNavAction)
        ViewUtils.setOnClick(requireView().findViewById<LinearLayout>(R.id.llDrawerNavAbout), AboutNavAction)
        ViewUtils.setOnClick(requireView().findViewById<LinearLayout>(R.id.llDrawerVipMan), VipManagerNavAction)
        ViewUtils.setOnClick(requireView().findViewById<LinearLayout>(R.id.llDrawerVipCf), VipCfNavAction)
        // The paper setting is written as "1" right before it is read back, and that value decides
        // which paper label is shown.
        CacheManager.getInstance().put("printPaper","1")
        if (CacheManager.getInstance().getString("printPaper", "1") == "2"){
            requireView().findViewById<TextView>(R.id.tvPaper).text = String.format(getString(R.string.frag_mine_paper), "自适应（75mm）")
        }else {
            requireView().findViewById<TextView>(R.id.tvPaper).text = String.format(getString(R.string.frag_mine_paper), "实际大小")
        }
        val lsPaper = ArrayList<String>()
        lsPaper.add("实际大小")
        lsPaper.add("自适应（75mm）")
        // Tapping the password row opens a confirmation dialog whose confirm action runs the
        // logout sequence.
        ViewUtils.setOnClick(requireView().findViewById<LinearLayout>(R.id.llDrawerNavPass)) {
            ConfirmDialog(activity, LogoutConfirmListener()).show()
        }
    }

    /**
     * Stateless callbacks that each route to one screen path when their row is clicked.
     */
    object SettingNavAction : Callback {
        override fun call() {
            ARouter.getInstance().build("/zmrj/SetttingActivty").navigation()
        }
    }

    object AboutNavAction : Callback {
        override fun call() {
            ARouter.getInstance().build("/zmrj/AboutActivity").navigation()
        }
    }

    object VipManagerNavAction : Callback {
        override fun call() {
            ARouter.getInstance().build("/zmrj/VipManagerActivity").navigation()
        }
    }

    object VipCfNavAction : Callback {
        override fun call() {
            ARouter.getInstance().build("/zmrj/VipCfActivity").navigation()
        }
    }

    /**
     * On confirm, it finishes every activity on the stack, clears the cached "isAG" value, opens
     * the login screen and then dismisses the dialog.
     */
    class LogoutConfirmListener internal constructor() : SelectListener {
        override fun onSelected(dialogPlate: ConfirmDialog) {
            ActivityStack.getInstance().finishAllActivities()
            CacheManager.getInstance().put("isAG","")
            ARouter.getInstance().build("/zmrj/LoginActivity").navigation()
            dialogPlate.dismiss()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

}
