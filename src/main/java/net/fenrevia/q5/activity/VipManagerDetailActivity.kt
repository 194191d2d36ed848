/*
 * Shows one member's details across five tabs, each backed by its own fragment stacked in
 * R.id.body. ARouter injection fills tabPos and bean, then bindViewModel wires the five tab rows,
 * creates the fragments and opens the starting tab. Every tab change goes through switchFragment
 * for fragment visibility and selectTab for header styling and for handing bean to that tab's
 * fragment.
 */
package net.fenrevia.q5.activity

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import net.fenrevia.libroot.base.DisposableActivity
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.fragment.VipManagerAccFragment
import net.fenrevia.q5.fragment.VipManagerDetailFragment
import net.fenrevia.q5.fragment.VipManagerWaitFragment
import net.fenrevia.q5.fragment.VipManWaitFragment
import net.fenrevia.q5.fragment.VipManYuFragment
import net.fenrevia.q5.model.resp.BnVipManager

/**
 * Registered with ARouter under this path; callers pass the "tabPos" and "bean" extras read by the
 * generated injector.
 */
@Route(path = "/zmrj/VipManagerDetailActivity")
class VipManagerDetailActivity : DisposableActivity() {

    /**
     * Starting tab, 0 to 4 in selectTab's order; stays 0 when the extra is absent.
     */
    @Autowired(name = "tabPos")
    @JvmField
    var tabPos: Int = 0

    /**
     * Member shown by every tab; the empty default is replaced at injection.
     */
    @Autowired(name = "bean")
    @JvmField
    var bean: BnVipManager = BnVipManager()

    /**
     * Created in initFragments, so these must not be touched before bindViewModel has called it.
     */
    private lateinit var fragmentDetail: VipManagerDetailFragment
    private lateinit var fragmentDetailAcc: VipManagerAccFragment
    /**
     * Tab 2 uses VipManWaitFragment while tab 3 (fragmentDetailAl) uses VipManagerWaitFragment.
     */
    private lateinit var fragmentDetailWait: VipManWaitFragment
    private lateinit var fragmentDetailAl: VipManagerWaitFragment
    private lateinit var fragmentDetailYu: VipManYuFragment

    override fun getLayoutId(): Int = R.layout.activity_vip_manager_detail

    override fun initTitle(vTitle: TextView?) {
        // tabPos and bean hold the intent's values only after this injection, and bindViewModel
        // reads both.
        ARouter.getInstance().inject(this)
        vTitle?.text = getString(R.string.vip_detail)
    }

    override fun bindViewModel() {
        // The listeners refer to lateinit fragments, which is fine because they fire only after
        // initFragments below has assigned them.
        ViewUtils.setOnClick(findViewById<RelativeLayout>(R.id.lyOrder)) {
            switchFragment(fragmentDetail)
            selectTab(0)
        }
        ViewUtils.setOnClick(findViewById<RelativeLayout>(R.id.lyDan)) {
            switchFragment(fragmentDetailAcc)
            selectTab(1)
        }
        ViewUtils.setOnClick(findViewById<RelativeLayout>(R.id.lyFee)) {
            switchFragment(fragmentDetailWait)
            selectTab(2)
        }
        ViewUtils.setOnClick(findViewById<RelativeLayout>(R.id.lyTrack)) {
            switchFragment(fragmentDetailAl)
            selectTab(3)
        }
        ViewUtils.setOnClick(findViewById<RelativeLayout>(R.id.lyFujian)) {
            switchFragment(fragmentDetailYu)
            selectTab(4)
        }
        initFragments()

        // Only 0, 2, 3 and 4 are handled here; any other value leaves every fragment hidden and no
        // tab highlighted.
        when (tabPos) {
            0 -> {
                switchFragment(fragmentDetail)
                selectTab(0)
            }
            2 -> {
                switchFragment(fragmentDetailWait)
                selectTab(tabPos)
            }
            3 -> {
                switchFragment(fragmentDetailAl)
                selectTab(tabPos)
            }
            4 -> {
                switchFragment(fragmentDetailYu)
                selectTab(tabPos)
            }
        }
    }

    /**
     * Hides all five and shows one in a single transaction, so exactly one tab's fragment is
     * visible afterwards.
     */
    private fun switchFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.hide(fragmentDetail)
        transaction.hide(fragmentDetailAcc)
        transaction.hide(fragmentDetailAl)
        transaction.hide(fragmentDetailWait)
        transaction.hide(fragmentDetailYu)
        transaction.show(fragment)
        transaction.commit()
    }

    /**
     * Adds all five fragments to R.id.body up front, all hidden, so switching only toggles
     * visibility and each fragment keeps its state between tabs.
     */
    private fun initFragments() {
        fragmentDetail = VipManagerDetailFragment()
        fragmentDetailAcc = VipManagerAccFragment()
        fragmentDetailAl = VipManagerWaitFragment()
        fragmentDetailYu = VipManYuFragment()
        fragmentDetailWait = VipManWaitFragment()
        val transaction = supportFragmentManager.beginTransaction()
        // Fragments the FragmentManager restored into R.id.body after recreation are removed
        // first, so the fresh five don't stack on old copies.
        supportFragmentManager.fragments.filter { it.id == R.id.body }.forEach { transaction.remove(it) }
        transaction.add(R.id.body, fragmentDetail)
        transaction.add(R.id.body, fragmentDetailAcc)
        transaction.add(R.id.body, fragmentDetailAl)
        transaction.add(R.id.body, fragmentDetailWait)
        transaction.add(R.id.body, fragmentDetailYu)
        transaction.hide(fragmentDetail)
        transaction.hide(fragmentDetailAl)
        transaction.hide(fragmentDetailWait)
        transaction.hide(fragmentDetailYu)
        transaction.hide(fragmentDetailAcc)
        transaction.commit()
    }

    /**
     * Every result goes to all five fragments whichever one started the request, so each must
     * check requestCode itself.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        fragmentDetail.onActivityResult(requestCode, resultCode, data)
        fragmentDetailAcc.onActivityResult(requestCode, resultCode, data)
        fragmentDetailAl.onActivityResult(requestCode, resultCode, data)
        fragmentDetailWait.onActivityResult(requestCode, resultCode, data)
        fragmentDetailYu.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Resets all five labels to gray and all five underlines to invisible, then highlights the
     * chosen one; an index outside 0..4 leaves everything reset.
     */
    fun selectTab(position: Int) {
        findViewById<TextView>(R.id.tvOrder).setTextColor(resources.getColor(R.color.gray_4e))
        findViewById<TextView>(R.id.tvDan).setTextColor(resources.getColor(R.color.gray_4e))
        findViewById<TextView>(R.id.tvFee).setTextColor(resources.getColor(R.color.gray_4e))
        findViewById<TextView>(R.id.tvTrack).setTextColor(resources.getColor(R.color.gray_4e))
        findViewById<TextView>(R.id.tvFujian).setTextColor(resources.getColor(R.color.gray_4e))
        findViewById<View>(R.id.line1).visibility = View.INVISIBLE
        findViewById<View>(R.id.line2).visibility = View.INVISIBLE
        findViewById<View>(R.id.line3).visibility = View.INVISIBLE
        findViewById<View>(R.id.line4).visibility = View.INVISIBLE
        findViewById<View>(R.id.line5).visibility = View.INVISIBLE
        when (position) {
            0 -> {
                findViewById<TextView>(R.id.tvOrder).setTextColor(resources.getColor(R.color.blue2))
                // Tabs 0, 2 and 4 receive bean through updateVipManager, while tabs 1 and 3 get it
                // by direct assignment of vipManager.
                fragmentDetail.updateVipManager(bean)
                findViewById<View>(R.id.line1).visibility = View.VISIBLE
            }
            1 -> {
                findViewById<TextView>(R.id.tvDan).setTextColor(resources.getColor(R.color.blue2))
                fragmentDetailAcc.vipManager = bean
                findViewById<View>(R.id.line2).visibility = View.VISIBLE
            }
            2 -> {
                findViewById<TextView>(R.id.tvFee).setTextColor(resources.getColor(R.color.blue2))
                fragmentDetailWait.updateVipManager(bean)
                findViewById<View>(R.id.line3).visibility = View.VISIBLE
            }
            3 -> {
                findViewById<TextView>(R.id.tvTrack).setTextColor(resources.getColor(R.color.blue2))
                fragmentDetailAl.vipManager = bean
                findViewById<View>(R.id.line4).visibility = View.VISIBLE
            }
            4 -> {
                findViewById<TextView>(R.id.tvFujian).setTextColor(resources.getColor(R.color.blue2))
                fragmentDetailYu.updateVipManager(bean)
                findViewById<View>(R.id.line5).visibility = View.VISIBLE
            }
        }
    }
}
