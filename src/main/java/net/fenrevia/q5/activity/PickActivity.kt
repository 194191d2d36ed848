/*
 * Pickup-order screen with five tabs, each backed by its own fragment, all added to one frame
 * layout. Tab clicks hide every fragment, show the chosen one and recolor the tab labels to match.
 * Tab count labels are filled from state counts emitted by the view model. While the activity is
 * resumed, scan events put the scanned text into the search field and run a search in the
 * all-orders tab. Activity results are passed on to every fragment, and the screen asks for
 * location permission while setting up its title.
 */
package net.fenrevia.q5.activity

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import kotlinx.android.synthetic.main.activity_pick.*
import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.AppContext
import net.fenrevia.q5.R
import net.fenrevia.q5.fragment.PickDispatchFragment
import net.fenrevia.q5.fragment.PickLogFragment
import net.fenrevia.q5.fragment.PickLogFragment2
import net.fenrevia.q5.fragment.PickReceiveFragment
import net.fenrevia.q5.fragment.PickReceivedFragment
import net.fenrevia.q5.model.pram.BnPickOrderPram
import net.fenrevia.q5.model.resp.BnHomeTotal
import net.fenrevia.q5.viewmodel.PickOrderViewModel2

@Route(path = "/zmrj/PickActivity")
class PickActivity : ViewModelActivity<PickOrderViewModel2>() {

    /**
     * These five are assigned only in initFragments, and switchFragment and onActivityResult touch
     * all of them, so calling either before initFragments has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var fragmentWait: PickDispatchFragment
    private lateinit var fragmentWaitJie: PickReceiveFragment
    private lateinit var fragmentAll: PickLogFragment
    private lateinit var fragmentOkJie: PickReceivedFragment
    private lateinit var fragmentOkQu: PickLogFragment2
    private var param = BnPickOrderPram()
    override fun getLayoutId(): Int {
        return R.layout.activity_pick
    }

    /**
     * Set in onResume and cleared in onPause, so the scan-event observer only reacts while this
     * screen is in the foreground.
     */
    private var isResumed = false

    private val phonePermissions = arrayOf<String?>(
        "android.permission.GET_PACKAGE_NAME",
        Manifest.permission.READ_PHONE_STATE
    )

    /**
     * Background location is listed too, so granting only coarse and fine location still counts as
     * not granted and brings the dialog back.
     */
    private val locationPermissions = arrayOf<String?>(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_BACKGROUND_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
    )


    /**
     * 切换显示的Fragment
     */
    private fun switchFragment(fragment: Fragment) {
        // Every fragment is hidden and then the target is shown within the same transaction, so
        // exactly one tab's content stays visible after the commit.
        supportFragmentManager.beginTransaction().apply {
            hide(fragmentWait)
            hide(fragmentWaitJie)
            hide(fragmentAll)
            hide(fragmentOkJie)
            hide(fragmentOkQu)
            show(fragment)
            commit()
        }
    }

    /**
     * 初始化各Tab的Fragment
     */
    private fun initFragments() {
        // Each call creates fresh instances, and every field is replaced before the transaction
        // below uses it.
        fragmentWait = PickDispatchFragment()
        fragmentWaitJie = PickReceiveFragment()
        fragmentAll = PickLogFragment()
        fragmentOkQu = PickLogFragment2()
        fragmentOkJie = PickReceivedFragment()
        supportFragmentManager.beginTransaction().apply {
            // Fragments already attached to the container are removed, for example ones the
            // FragmentManager restored after the activity was recreated, so they do not stack
            // under the new set.
            supportFragmentManager.fragments.filter { it.id == R.id.myFrameLayout }.forEach { remove(it) }
            add(R.id.myFrameLayout, fragmentWait)
            add(R.id.myFrameLayout, fragmentWaitJie)
            add(R.id.myFrameLayout, fragmentAll)
            add(R.id.myFrameLayout, fragmentOkJie)
            add(R.id.myFrameLayout, fragmentOkQu)
            // Only fragmentWait is left visible, which matches the default tab chosen in
            // bindViewModel.
            hide(fragmentAll)
            hide(fragmentOkJie)
            hide(fragmentOkQu)
            hide(fragmentWaitJie)
            commit()
        }
    }


    override fun onPause() {
        super.onPause()
        isResumed = false
    }

    override fun onResume() {
        super.onResume()
        isResumed = true
    }

    /**
     * Prompts only when the location permissions are not all granted, and explains in the dialog
     * what location data is used for.
     */
    fun checkLocationPermission() {
        val hasLocation = XXPermissions.isGranted(this, locationPermissions)
        if (!hasLocation) {
            showDismissDialog(
                "提示",
                "需要获取精准定位权限，用于实时定位车辆位置，制定行车路线图，定位数据不会另作他用，不会使用获取的WIFI SSID，不会使用读取基站信息。",
                "拒绝",
                "允许",
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
                        // The request runs asynchronously; GrantedCallback caches status 2 when
                        // the library reports a grant.
                        XXPermissions.with(this@PickActivity)
                            .permission(
                                Permission.ACCESS_BACKGROUND_LOCATION,
                                Permission.ACCESS_COARSE_LOCATION,
                                Permission.ACCESS_FINE_LOCATION,
                            )
                            .request(GrantedCallback)
                        // Writes the same key and value as GrantedCallback right after the request
                        // call, without waiting for its result. The key is the user number
                        // followed by "status", for example 1001 gives "1001status".
                        val userNo = ApiClient.getInfoUser().userNo
                        CacheManager.getInstance().put("$userNo" + "status", 2)
                    }

                })
        }

    }


    override fun initTitle(mTitleTextView: TextView?) {
        // Injects ARouter fields before the view model is assigned and the permission check runs.
        ARouter.getInstance().inject(this)
        mTitleTextView?.text = getString(R.string.area_pick_title)
        viewModel = ViewModelProviders.of(this).get(PickOrderViewModel2::class.java)
        checkLocationPermission()
    }

    override fun bindViewModel() {
        super.bindViewModel()
        val hasPhone = XXPermissions.isGranted(this, phonePermissions)
        viewModel.loadOrgDrivers()
        // Tab index mapping: 0 is dispatch (fragmentWait), 1 is to-receive (fragmentWaitJie), 2 is
        // received (fragmentOkJie), 3 is picked up (fragmentOkQu) and 4 is all (fragmentAll).
        // These indexes must match the cases in updateTabColors.
        ViewUtils.setOnClick(lyDP,object:Callback{
            override fun call() {
                switchFragment(fragmentWait)
                updateTabColors(0)

            }
        })
        ViewUtils.setOnClick(lyWJ,object:Callback{
            override fun call() {
                switchFragment(fragmentWaitJie)
                updateTabColors(1)

            }
        })
        ViewUtils.setOnClick(lyWQ,object:Callback{
            override fun call() {
                switchFragment(fragmentOkJie)
                updateTabColors(2)

            }
        })
        ViewUtils.setOnClick(lyAQ,object:Callback{
            override fun call() {
                switchFragment(fragmentOkQu)
                updateTabColors(3)

            }
        })
        ViewUtils.setOnClick(lyALL,object:Callback{
            override fun call() {
                switchFragment(fragmentAll)
                updateTabColors(4)
            }
        })
        // The add button opens the bill-creation screen.
        ViewUtils.setOnClick(tvAdd, CreateBillClick)
        // 调用方法初始化Fragment
        initFragments()
        // 初始化UI状态
        tvDPNum.text = "(0)"
        tvWJNum.text = "(0)"
        tvWQNum.text = "(0)"
        tvAQNum.text = "(0)"
        tvALLNum.text = "(0)"
        // States other than the five known ones are ignored, a repeated state keeps its last
        // count, and a missing state keeps BnHomeTotal's default. For example, [TODISPATCH 3, ALL
        // 10] sets the dispatch label to "(3)" and the all label to "(10)".
        viewModel.stateCounts.observe(this) { counts ->
            val total = BnHomeTotal()
            for (bean in counts) {
                if (bean.state == "TODISPATCH") total.TODISPATCH = bean.count
                if (bean.state == "TORECEIVE") total.TORECEIVE = bean.count
                if (bean.state == "RECEIVED") total.RECEIVED = bean.count
                if (bean.state == "PICKUPED") total.PICKUPED = bean.count
                if (bean.state == "ALL") total.ALL = bean.count
            }
            tvDPNum.text = "(${total.TODISPATCH})"
            tvWJNum.text = "(${total.TORECEIVE})"
            tvWQNum.text = "(${total.RECEIVED})"
            tvAQNum.text = "(${total.PICKUPED})"
            tvALLNum.text = "(${total.ALL})"
        }
        // Observed with this activity's lifecycle, so the handler also stops when the activity is
        // destroyed.
        AppContext.ScanEventHub.getInstance().observe(this) {
            if (isResumed) {
                etScanBill.setText(it)
                updateTabColors(4)
                switchFragment(fragmentAll)
                // A scan always jumps to the all-orders tab, whichever tab was open, and searches
                // there with the raw scanned text.
                fragmentAll.search(it)
            }
        }
        // 设置初始Fragment
        switchFragment(fragmentWait)
        updateTabColors(0)
        // The manual search button uses the field text with surrounding whitespace trimmed, unlike
        // the scan path, which passes the text unchanged.
        ViewUtils.setOnClick(tvSave2, object : Callback {
            override fun call() {
                updateTabColors(4)
                switchFragment(fragmentAll)
                fragmentAll.search(etScanBill.text.toString().trim())
            }
        })
    }

    /**
     * 更新标签颜色
     */
private fun updateTabColors(index: Int) {
    // 定义一个列表来存储所有的 TextView
    val textViews = listOf(
        tvDP to tvDPNum,
        tvWJ to tvWJNum,
        tvWQ to tvWQNum,
        tvAQ to tvAQNum,
        tvALL to tvALLNum
    )
    // 遍历列表，更新所有 TextView 的颜色
    textViews.forEach { (textView, numberTextView) ->
        textView.setTextColor(resources.getColor(R.color.bill_tab_normal))
        // Every label and count is reset to the normal color first, so only the selected tab ends
        // up highlighted.
        numberTextView.setTextColor(resources.getColor(R.color.bill_tab_normal))
    }
    // 根据索引设置特定的 TextView 颜色
    when (index) {
        // An index outside 0 to 4 matches no case and leaves all tabs in the normal color.
        0 -> {
            tvDP.setTextColor(resources.getColor(R.color.bill_tab_select))
            tvDPNum.setTextColor(resources.getColor(R.color.bill_tab_select))
        }

        1 -> {
            tvWJ.setTextColor(resources.getColor(R.color.bill_tab_select))
            tvWJNum.setTextColor(resources.getColor(R.color.bill_tab_select))
        }

        2 -> {
            tvWQ.setTextColor(resources.getColor(R.color.bill_tab_select))
            tvWQNum.setTextColor(resources.getColor(R.color.bill_tab_select))
        }

        3 -> {
            tvAQ.setTextColor(resources.getColor(R.color.bill_tab_select))
            tvAQNum.setTextColor(resources.getColor(R.color.bill_tab_select))
        }

        4 -> {
            tvALL.setTextColor(resources.getColor(R.color.bill_tab_select))
            tvALLNum.setTextColor(resources.getColor(R.color.bill_tab_select))
        }
    }
}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every fragment receives every result whatever the request code, so each must check
        // requestCode itself to pick out its own results.
        fragmentWait.onActivityResult(requestCode, resultCode, data)
        fragmentWaitJie.onActivityResult(requestCode, resultCode, data)
        fragmentAll.onActivityResult(requestCode, resultCode, data)
        fragmentOkJie.onActivityResult(requestCode, resultCode, data)
        fragmentOkQu.onActivityResult(requestCode, resultCode, data)
    }
}
