/*
 * Shows four pickup-order lists as fragments stacked in one container, and switches tabs by hiding
 * all four and showing one. bindViewModel builds the fragments and wires the tab clicks, the scan
 * edit box and scan events. It also observes per-state totals from the view model into four count
 * labels, and opens the tab chosen by the routed "type" value. bindViewModel reads viewModel and
 * pageType, which initTitle sets, so initTitle must have run first. initTitle also asks for
 * location permission through a dialog and records a per-user status flag in CacheManager.
 */
package net.fenrevia.q5.activity

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.hjq.permissions.XXPermissions
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.libroot.ui.view.ViewClearEditText
import net.fenrevia.q5.R
import net.fenrevia.q5.AppContext.ScanEventHub
import net.fenrevia.q5.fragment.PickMesFragment
import net.fenrevia.q5.fragment.PickMesFragment2
import net.fenrevia.q5.fragment.PickMesFragment3
import net.fenrevia.q5.fragment.PickMesFragment4
import net.fenrevia.q5.model.pram.BnPickOrderPram
import net.fenrevia.q5.model.resp.BnHomeTotal
import net.fenrevia.q5.model.resp.BnHomeTotalBean
import net.fenrevia.q5.viewmodel.PickOrderViewModel4

@Route(path = "/zmrj/PickMesActivity")
class PickMesActivity : ViewModelActivity<PickOrderViewModel4>() {
    /**
     * The values "1", "2" and "3" open tabs 0, 1 and 2 in bindViewModel. Any other value keeps the
     * layout from initFragments, where waitJieFragment is the visible one and no tab label is
     * highlighted.
     */
    @JvmField
    @Autowired(name = "type")
    var pageType = ""

    /**
     * All four fragments are lateinit. Touching them before initFragments runs throws
     * UninitializedPropertyAccessException, and switchFragment, selectTab and onActivityResult all
     * touch every one of them.
     */
    private lateinit var waitJieFragment:PickMesFragment4
    private lateinit var allFragment:PickMesFragment2
    private lateinit var waitQuFragment:PickMesFragment
    private lateinit var okQuFragment:PickMesFragment3
    override fun getLayoutId(): Int {
        return R.layout.activity_pick_mes4
    }
    private var pickOrderPram: BnPickOrderPram? = BnPickOrderPram()

    override fun initTitle(textView: TextView?) {
        // Copies the intent extras into pageType; this has to happen before bindViewModel branches
        // on pageType.
        ARouter.getInstance().inject(this)
        textView?.text = getString(R.string.s0)
        // The view model is scoped to this activity, so it lives as long as the activity's
        // ViewModelStore.
        viewModel = ViewModelProvider(this).get(PickOrderViewModel4::class.java)
        requestLocationPermission()
    }

    override fun bindViewModel() {
        super.bindViewModel()
        XXPermissions.isGranted(this@PickMesActivity,permissionsPackage)
        viewModel.loadDrivers()

        // Must come before the click handlers, the pageType branch and the scan observer, since
        // all of them use the lateinit fragments.
        initFragments()
        // Each tab click first commits a switch to waitJieFragment, then selectTab commits the
        // switch to the tab's own fragment. The later transaction decides what stays visible, so
        // tapping lyAQ ends with okQuFragment shown.
        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.lyWJ), object:Callback{
            override fun call() {
                switchFragment(waitJieFragment)
                selectTab(0)
            }
        })
        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.lyWQ), object:Callback{
            override fun call() {
                switchFragment(waitJieFragment)
                selectTab(1)
            }
        })
        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.lyAQ), object:Callback{
            override fun call() {
                switchFragment(waitJieFragment)
                selectTab(2)
            }
        })
        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.lyALL), object:Callback{
            override fun call() {
                switchFragment(waitJieFragment)
                selectTab(3)
            }
        })
        // Placeholder counts shown until homeTotals first emits.
        findViewById<TextView>(R.id.tvWJNum).setText("(0)")
        findViewById<TextView>(R.id.tvWQNum).setText("(0)")
        findViewById<TextView>(R.id.tvAQNum).setText("(0)")
        findViewById<TextView>(R.id.tvALLNum).setText("(0)")

        // The value is cast to a List without checking the element type. A non-list value throws
        // ClassCastException, and elements that are not BnHomeTotalBean fail only when
        // updateTotals reads them.
        viewModel.homeTotals.observe(this, { homeTotal: Any ->
            updateTotals(
                homeTotal as List<BnHomeTotalBean>
            )
        })
        // Each branch highlights the tab and then repeats the switch that selectTab already made
        // for the same fragment.
        when (pageType) {
            "1" -> {
                this.selectTab(0)
                this.switchFragment(this.waitJieFragment)
            }
            "2" -> {
                this.selectTab(1)
                this.switchFragment(this.waitQuFragment)
            }
            "3" -> {
                this.selectTab(2)
                this.switchFragment(this.okQuFragment)
            }
        }

        // Scan results are handled only while isResumed() is true. The code is put in the edit box
        // and searched in allFragment, which selectTab(3) has just made visible. A null code
        // throws at the !! assertion.
        ScanEventHub.getInstance().observe(this) { code: String? ->
            if (isResumed()) {
                findViewById<ViewClearEditText>(R.id.etScanBill).setText(code)
                selectTab(3)
                allFragment.search(code!!)
            }
        }

        // Lets the keyboard's search action run the same search as a scan.
        findViewById<net.fenrevia.libroot.ui.view.ViewClearEditText>(R.id.etScanBill).setOnEditorActionListener(editorActionListener)
        findViewById<net.fenrevia.libroot.ui.view.ViewClearEditText>(R.id.etScanBill).setClearChangeListener(object:
            net.fenrevia.libroot.ui.view.ViewClearEditText.ClearChangeListener{
            // Runs whether isClear is true or false, so clearing the box also re-runs the search
            // with the now-blank text.
            override fun onClearChanged(isClear: Boolean) {

                selectTab(3)
                switchFragment(allFragment)
                allFragment.search(findViewById<ViewClearEditText>(R.id.etScanBill).text.toString().trim())

            }

        })

    }
    /**
     * Assigned by the property initializer at construction, so it already exists when
     * bindViewModel attaches it. Only IME_ACTION_SEARCH is consumed, with true; other actions
     * return false and keep their default handling.
     */
    private val editorActionListener =
        TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                selectTab(3)
                allFragment.search(findViewById<ViewClearEditText>(R.id.etScanBill).text.toString().trim() )
                return@OnEditorActionListener true
            }
            false
        }




    /**
     * Matches each bean's state to one of four BnHomeTotal fields. Unknown states are ignored, and
     * a repeated state keeps its last count. A state missing from the list keeps whatever
     * BnHomeTotal() starts with. For example, a list holding only state "RECEIVED" with count 5
     * sets tvWQNum to "(5)".
     */
    private fun updateTotals(totals: List<BnHomeTotalBean>) {
        val total = BnHomeTotal()
        for (item in totals) {
            if (item.state == "TORECEIVE") {
                total.TORECEIVE = item.count
            }
            if (item.state == "RECEIVED") {
                total.RECEIVED = item.count
            }
            if (item.state == "PICKUPED") {
                total.PICKUPED = item.count
            }
            if (item.state == "ALL") {
                total.ALL = item.count
            }
        }
        findViewById<TextView>(R.id.tvWJNum).setText("(" + total.TORECEIVE + ")")
        findViewById<TextView>(R.id.tvWQNum).setText("(" + total.RECEIVED + ")")
        findViewById<TextView>(R.id.tvAQNum).setText("(" + total.PICKUPED + ")")
        findViewById<TextView>(R.id.tvALLNum).setText("(" + total.ALL + ")")
    }
    /**
     * Creates fresh instances of all four fragments and adds them to flContainer. Three are
     * hidden, so waitJieFragment is the one visible. commit is asynchronous, so any switchFragment
     * transaction made later in bindViewModel is queued behind this one.
     */
    private fun initFragments() {
        waitJieFragment = PickMesFragment4()
        allFragment = PickMesFragment2()
        okQuFragment = PickMesFragment3()
        waitQuFragment = PickMesFragment()
        val transaction = supportFragmentManager.beginTransaction()
        // Fragments the FragmentManager already holds in the container, such as ones restored
        // after the activity is recreated, are removed first. Without this, the new instances
        // would stack on top of the old ones.
        supportFragmentManager.fragments.filter { it.id == R.id.flContainer }.forEach { transaction.remove(it) }
        transaction
            .add(R.id.flContainer, waitJieFragment)
            .add(R.id.flContainer, allFragment)
            .add(R.id.flContainer, waitQuFragment)
            .add(R.id.flContainer, okQuFragment)
            .hide(allFragment)
            .hide(waitQuFragment)
            .hide(okQuFragment)
            .commit()
    }
    /**
     * Hides all four fragments and shows only the given one, in a single committed transaction.
     * The visible state therefore never depends on which fragment was showing before.
     */
    private fun switchFragment(fragment: androidx.fragment.app.Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction
            .hide(waitJieFragment)
            .hide(allFragment)
            .hide(waitQuFragment)
            .hide(okQuFragment)
            .show(fragment)
            .commit()
    }

    /**
     * Forwards every result to all four fragments, whichever of them started the request. Each
     * fragment has to filter by requestCode itself.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        waitJieFragment.onActivityResult(requestCode, resultCode, data)
        allFragment!!.onActivityResult(requestCode, resultCode, data)
        waitQuFragment.onActivityResult(requestCode, resultCode, data)
        okQuFragment.onActivityResult(requestCode, resultCode, data)
    }
    private val permissionsPackage =  arrayOf(
        "android.permission.GET_PACKAGE_NAME"
    )
    override fun onPause() {
        super.onPause()
        mResume = false
    }

    override fun onResume() {
        super.onResume()
        mResume = true

    }

    private var mResume = false

    /**
     * If any of these is not granted, requestLocationPermission shows its explanation dialog.
     */
    private val permissionsLocation =  arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_BACKGROUND_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    )

    /**
     * The dialog text explains why location is needed, and its listener requests the three
     * location permissions. The per-user key is userNo followed by "status", so a userNo of "A12"
     * stores 2 under "A12status".
     */
    fun requestLocationPermission() {
        if (!XXPermissions.isGranted(this@PickMesActivity,permissionsLocation)) {
            showDismissDialog("提示","需要获取精准定位权限，用于实时定位车辆位置，制定行车路线图，定位数据不会另作他用，不会使用获取的WIFI SSID，不会使用读取基站信息。",
                "拒绝","允许", DialogInterface.OnClickListener { dialog, which ->

                    XXPermissions.with(this@PickMesActivity)
                        .permission(
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        )
                        .request { _, _ ->
                            val userNo = ApiClient.getInfoUser().userNo
                            // Written when the request callback fires, whatever the grant outcome.
                            CacheManager.getInstance().put(userNo+"status",2)
                        }
                    // Also written right away on the click, before the user answers the permission
                    // prompt.
                    val userNo = ApiClient.getInfoUser().userNo
                    CacheManager.getInstance().put(userNo+"status",2)

                })

        }
    }
    /**
     * First resets all eight tab labels to the msgLight colour, then highlights the label pair for
     * index and switches to its fragment. Index 0 maps to waitJieFragment, 1 to waitQuFragment, 2
     * to okQuFragment and 3 to allFragment. An index outside 0..3 leaves every label grey and the
     * visible fragment unchanged.
     */
    fun selectTab(index: Int) {
        findViewById<TextView>(R.id.tvWJ).setTextColor(
            resources.getColor(R.color.md_theme_light_msgLight)
        )
        findViewById<TextView>(R.id.tvWJNum).setTextColor(
            resources.getColor(R.color.md_theme_light_msgLight)
        )
        findViewById<TextView>(R.id.tvWQ).setTextColor(
            resources.getColor(R.color.md_theme_light_msgLight)
        )
        findViewById<TextView>(R.id.tvWQNum).setTextColor(
            resources.getColor(R.color.md_theme_light_msgLight)
        )

        findViewById<TextView>(R.id.tvAQ).setTextColor(
            resources.getColor(R.color.md_theme_light_msgLight)
        )
        findViewById<TextView>(R.id.tvAQNum).setTextColor(
            resources.getColor(R.color.md_theme_light_msgLight)
        )
        findViewById<TextView>(R.id.tvALL).setTextColor(
            resources.getColor(R.color.md_theme_light_msgLight)
        )
        findViewById<TextView>(R.id.tvALLNum).setTextColor(
            resources.getColor(R.color.md_theme_light_msgLight)
        )
        when(index) {
            0 -> {
                findViewById<TextView>(R.id.tvWJ).setTextColor(
                    resources.getColor(R.color.md_theme_light_align_even)
                )
                findViewById<TextView>(R.id.tvWJNum).setTextColor(
                    resources.getColor(R.color.md_theme_light_align_even)
                )
                switchFragment(waitJieFragment)
            }
            1 -> {
                findViewById<TextView>(R.id.tvWQ).setTextColor(
                    resources.getColor(R.color.md_theme_light_align_even)
                )
                findViewById<TextView>(R.id.tvWQNum).setTextColor(
                    resources.getColor(R.color.md_theme_light_align_even)
                )
                switchFragment(waitQuFragment)
            }
            2 -> {
                findViewById<TextView>(R.id.tvAQ).setTextColor(
                    resources.getColor(R.color.md_theme_light_align_even)
                )
                findViewById<TextView>(R.id.tvAQNum).setTextColor(
                    resources.getColor(R.color.md_theme_light_align_even)
                )
                switchFragment(okQuFragment)

            }
            3 -> {
                findViewById<TextView>(R.id.tvALL).setTextColor(
                    resources.getColor(R.color.md_theme_light_align_even)
                )
                findViewById<TextView>(R.id.tvALLNum).setTextColor(
                    resources.getColor(R.color.md_theme_light_align_even)
                )
                switchFragment(allFragment)

            }

        }

        //1 - 待接
        //2 - 待取
        //3 - 已取
    }
}
