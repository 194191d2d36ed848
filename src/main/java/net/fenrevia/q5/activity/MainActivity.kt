/*
 * Hosts the main four-tab screen and the work tied to its lifetime. On bind it loads and caches
 * reference lists, passes the login's imuserNo to App.registerImUser, starts barcode scanning and
 * checks for an app upgrade. Upgrade results flow from the view model into ApkCheckObserver, which
 * compares version names with compareVersionNames and may open a dialog. Download events then
 * drive the progress dialog and, once finished, the install flow. onPause and onResume share
 * pauseTime, resumeCheckNeeded and a cached per-user status to decide whether to log in again with
 * cached credentials or only refresh the home tab.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.tabs.TabLayout
import com.hjq.permissions.XXPermissions
import com.liulishuo.filedownloader.FileDownloader
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener

import java.io.File
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_main.*

import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.libroot.model.BnInfoUser
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.MainTabAdapter
import net.fenrevia.q5.dialog.DownloadProgressDialog
import net.fenrevia.q5.fragment.HomeFragment
import net.fenrevia.q5.fragment.HomeMenuFragment
import net.fenrevia.q5.fragment.MineFragment
import net.fenrevia.q5.fragment.OrderListFragment
import net.fenrevia.q5.model.BnRspsApkCheck
import net.fenrevia.q5.model.pram.BnRqstLogin
import net.fenrevia.q5.model.resp.BnInfoMenu
import net.fenrevia.q5.util.LocationHelper
import net.fenrevia.q5.viewmodel.MainViewModel
import net.fenrevia.scanninglibrary.ScanHelper
import androidx.lifecycle.Observer
import com.alibaba.fastjson.JSON
import net.fenrevia.libroot.util.LogUtil
import net.fenrevia.q5.App
import net.fenrevia.q5.AppContext
import net.fenrevia.q5.dialog.ApkCheckDialog
import net.fenrevia.q5.model.BnRspsLogin
import net.fenrevia.q5.model.resp.BnProduct
import net.fenrevia.q5.model.resp.BnSimpleTable
import net.fenrevia.scanninglibrary.ScanCallback

@Route(path = "/zmrj/MainActivity")
class MainActivity : ViewModelActivity<MainViewModel>(), TencentLocationListener {
    /**
     * Forwards each non-empty scan result to AppContext.ScanEventHub and drops null or empty ones.
     * A new instance is handed to ScanHelper on bind and again on every resume.
     */
    class ScanResultCallback : ScanCallback<String> {
        override fun onResult(result: String?) {
            if (result==null||TextUtils.isEmpty(result)) {
                return
            }
            AppContext.ScanEventHub.postScanResult(result!!)
        }
    }




    /**
     * A stateless singleton, so it holds no reference to the activity. Each time loginInfo
     * changes, it passes the login's imuserNo to App.registerImUser.
     */
    private object RegisterImObserver : Observer<BnRspsLogin> {
        override fun onChanged(loginInfo: BnRspsLogin) {
            LogUtil.e("regesterIMInfo", loginInfo.imuserNo)
            App.Companion.registerImUser(loginInfo.imuserNo)
        }
    }

    /**
     * Ignores the value it receives. Any pkStatus change writes 1 under the current user's userNo
     * followed by "status", which is the key onPause reads. While 1 is stored, onPause asks for no
     * resume check.
     */
    private object StatusObserver : Observer<String> {
        override fun onChanged(publicStatus: String?) {
         val status=  ApiClient.getInfoUser()
            CacheManager.getInstance().putInt(status.userNo+"status",1)
        }
    }


    /**
     * Caches the loaded simple tables as a JSON string under "simpletab". A null or empty list
     * returns early, so a previously cached string is kept.
     */
    private object SimpleTabObserver : Observer<Any> {
        override fun onChanged(simpleTabs: Any?) {
            handleSimpleTabs(simpleTabs as List<BnSimpleTable>?)
        }

        private fun handleSimpleTabs(simpleTabs: List<BnSimpleTable>?) {
            if (simpleTabs == null || simpleTabs.isEmpty()) return
            CacheManager.getInstance().putString("simpletab",JSON.toJSONString(simpleTabs))

        }
    }


    /**
     * Works like SimpleTabObserver but for products, cached under "producttab". A null or empty
     * list leaves the old cache in place.
     */
    private object ProductTabObserver : Observer<Any> {
        override fun onChanged(products: Any?) {
            handleProducts((products as List<BnProduct>?))
        }

        private fun handleProducts(products: List<BnProduct>?) {
            if (products == null || products.isEmpty()) return
            CacheManager.getInstance().putString("producttab",JSON.toJSONString(products))
        }
    }





    /**
     * Decides whether to offer an upgrade. A null check result, or a server version that is not
     * newer than the installed one, shows the txt_15 toast only when the activity's ready flag is
     * set, then stops. A newer version opens ApkCheckDialog with listeners chosen by strMethod.
     */
    private class ApkCheckObserver constructor(private val activity: MainActivity) :
        Observer<BnRspsApkCheck?> {

        override fun onChanged(check: BnRspsApkCheck?) {
            if (check == null) {
                if (activity.ready) {
                    ViewUtils.showToast(R.string.txt_15)
                }

                return
            }
            var currentApk = 0L
          var  newAPk = 0L
            // Version names must convert to plain numbers; they are then compared part by part
            try {
                // Example: "V1.2.3" becomes "123", then "123000", then 123000. "1.2.3-H1" becomes
                // "123101" with no padding. A name holding any other letter fails toLong, and the
                // catch returns before any dialog or toast.
                var version: String = ViewUtils.getVersionName()
                currentApk = if (version.contains("-")) {
                    version.replace(".", "").replace("V", "")
                        .replace("-H", "10").replace("-", "01").toLong()
                } else {
                    (version.replace(".", "").replace("V", "")
                        .replace("-H", "10").replace("-", "01")+"000").toLong()
                }
                newAPk = if (check.version!!.contains("-")) {
                    check.version!!.replace(".", "").replace("V", "")
                        .replace("-H", "10").replace("-", "01").toLong()
                } else {
                    (check.version!!.replace(".", "").replace("V", "")
                        .replace("-H", "10").replace("-", "01")+"000").toLong()
                }
            } catch (e: Exception) {
                    e.printStackTrace()
                return
            }
            // Equal or older server versions (a result of 0 or below) end here. For example,
            // server "1.2.10" against installed "1.2.9" continues, because the third parts compare
            // 10 > 9.
            if (compareVersionNames(check.version!!, ViewUtils.getVersionName()) <= 0) {
                if (activity.ready) {
                    ViewUtils.showToast(R.string.txt_15)
                }

                return
            }

            // Only "1" and "2" show a dialog, and they differ only in the listener pair passed in.
            // Any other strMethod value shows nothing.
            when (check.strMethod) {
                "1" -> ApkCheckDialog(
                    activity,

                    check,
                    ConfirmDownloadListener(check, activity),
                    DismissListener
                ).show()
                "2" -> ApkCheckDialog(
                    activity,

                    check,
                    RetryDownloadListener(check, activity),
                    DismissAndStopListener
                ).show()

            }
        }
    }

    /**
     * Gates the no-upgrade toast in ApkCheckObserver; it starts false.
     */
    private var ready: Boolean = false;
    /**
     * The file last handed to the installer, kept so onActivityResult can retry the install after
     * the unknown-sources settings page returns.
     */
    private var apkFile: File? = null
    /**
     * Non-null only while a download dialog is showing. showProgressDialog creates it once and
     * hideDialog clears it.
     */
    private var progressDialog: DownloadProgressDialog? = null
    /**
     * Set in onPause from the cached user status, and reset to false at the end of every onResume.
     */
    private var resumeCheckNeeded = false
    /**
     * Wall-clock milliseconds recorded in onPause; onResume subtracts this from resumeTime.
     */
    private var pauseTime: Long = 0
    private var resumeTime: Long = 0

    /**
     * Page list for vpMain. Index i pairs with the i-th BnInfoMenu built in bindViewModel and with
     * tab position i in setupTabIcons.
     */
    private val fragments: ArrayList<Fragment> = ArrayList()
    /**
     * Replaced by a new instance in bindViewModel. The tokenLogin observer and onResume call
     * loadTaskCount and loadPublicNotices on whichever instance is current.
     */
    var homeFragment: HomeFragment = HomeFragment()
    private var orderFragment: OrderListFragment = OrderListFragment()
    private var opFragment: HomeMenuFragment = HomeMenuFragment()
    private var meFragment: MineFragment = MineFragment()

    /**
     * Cached credentials, read in onResume only when a re-login is due; they are empty until then.
     */
    private var userName: String = ""
    private var userPwd: String = ""
    private var userCompany: String = ""

    /**
     * Returns userPwd as last loaded by onResume, or empty. The tokenLogin observer copies it into
     * the saved user info.
     */
    fun getUserPassword(): String {
        return userPwd
    }

    /**
     * Starts the upgrade check, then attaches observers. LiveData delivers its latest value to an
     * observer once the owner is active, so starting the check before observing loses no result.
     */
    private fun observeViewModel() {
        viewModel.checkUpgrade()
        viewModel.apkCheck.observe(this, ApkCheckObserver(this))
        // intType selects the stage: 1 updates the progress dialog, 2 starts installation from
        // apkPath and 3 closes the dialog. Null events and other values are ignored.
        viewModel.apkDownload.observe(this) {
            it ?: return@observe
            when (it.intType) {
                1 -> {
                    showProgressDialog(it.intProgress, it.intApkSize)
                }
                2 -> {
                    installDownloadedApk()
                }
                3 -> {
                    hideDialog()
                }
            }
        }
        // Receives the result of the re-login started in onResume. Null sends the user to
        // LoginActivity and closes this screen. Otherwise the token, the avatar and the user info
        // (with the cached password copied in) are saved before the home tab reloads.
        viewModel.tokenLogin.observe(this) {
            if (it == null) {
                ARouter.getInstance().build("/zmrj/LoginActivity").navigation()
                finish()
                return@observe
            }
            ApiClient.saveToken(it.token)
            CacheManager.getInstance().putString("avatar", it.avatar)
            it.userInfo.userPassWord = getUserPassword()
            ApiClient.saveInfoUser(it.userInfo)

            homeFragment.loadTaskCount()
            homeFragment.loadPublicNotices()
            // onResume writes the same value after a short absence, and onPause sets it back to
            // "0".
            CacheManager.getInstance().putString("backgroundTrue", "1")

        }
    }

    /**
     * Swaps each tab's icon and text colour when the selection changes. It looks up ivMainTab and
     * tvMainTab inside the custom tab views, so it must run after bindViewModel has set those
     * views. Positions 0 to 3 follow the fragment order home, order, op, me; any other position is
     * left unchanged.
     */
    private fun setupTabIcons() {
        tlMain.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                    0 -> {
                        var img: ImageView? = tab.customView?.findViewById(R.id.ivMainTab)
                        img?.setImageDrawable(resources.getDrawable(R.drawable.home_active))
                        var textview: TextView? = tab.customView?.findViewById(R.id.tvMainTab)
                        textview?.setTextColor(ViewUtils.getColor(R.color.c_1EA2B1))
                    }
                    1 -> {
                        var img: ImageView? = tab.customView?.findViewById(R.id.ivMainTab)
                        img?.setImageDrawable(resources.getDrawable(R.drawable.order_active))
                        var textview: TextView? = tab.customView?.findViewById(R.id.tvMainTab)
                        textview?.setTextColor(ViewUtils.getColor(R.color.c_1EA2B1))
                    }
                    2 -> {
                        var img: ImageView? = tab.customView?.findViewById(R.id.ivMainTab)
                        img?.setImageDrawable(resources.getDrawable(R.drawable.op_active))
                        var textview: TextView? = tab.customView?.findViewById(R.id.tvMainTab)
                        textview?.setTextColor(ViewUtils.getColor(R.color.c_1EA2B1))
                    }
                    3 -> {
                        var img: ImageView? = tab.customView?.findViewById(R.id.ivMainTab)
                        img?.setImageDrawable(resources.getDrawable(R.drawable.mine_active))
                        var textview: TextView? = tab.customView?.findViewById(R.id.tvMainTab)
                        textview?.setTextColor(ViewUtils.getColor(R.color.c_1EA2B1))
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                when (tab.position) {
                    0 -> {
                        var img: ImageView? = tab.customView?.findViewById(R.id.ivMainTab)
                        img?.setImageDrawable(resources.getDrawable(R.drawable.home_nor))
                        var textview: TextView? = tab.customView?.findViewById(R.id.tvMainTab)
                        textview?.setTextColor(ViewUtils.getColor(R.color.gray_999999))
                    }
                    1 -> {
                        var img: ImageView? = tab.customView?.findViewById(R.id.ivMainTab)
                        img?.setImageDrawable(resources.getDrawable(R.drawable.order_nor))
                        var textview: TextView? = tab.customView?.findViewById(R.id.tvMainTab)
                        textview?.setTextColor(ViewUtils.getColor(R.color.gray_999999))
                    }
                    2 -> {
                        var img: ImageView? = tab.customView?.findViewById(R.id.ivMainTab)
                        img?.setImageDrawable(resources.getDrawable(R.drawable.op_nor))
                        var textview: TextView? = tab.customView?.findViewById(R.id.tvMainTab)
                        textview?.setTextColor(ViewUtils.getColor(R.color.gray_999999))
                    }
                    3 -> {
                        var img: ImageView? = tab.customView?.findViewById(R.id.ivMainTab)
                        img?.setImageDrawable(resources.getDrawable(R.drawable.mine_nor))
                        var textview: TextView? = tab.customView?.findViewById(R.id.tvMainTab)
                        textview?.setTextColor(ViewUtils.getColor(R.color.gray_999999))
                    }
                }
            }

        })
    }

    /**
     * Set by startApkDownload to the path the view model downloads to. Until then,
     * installDownloadedApk finds no file and returns.
     */
    private var apkPath = ""
    /**
     * Chooses the install route by API level. From Android 8 (O) the app needs the
     * install-unknown-apps permission; without it, the settings page opens with request code 1 and
     * onActivityResult retries. Android 7 uses a content URI, and older versions pass the file URI
     * directly.
     */
    private fun installDownloadedApk() {
        apkFile = File(apkPath)
        if (apkFile?.exists() != true) return
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                if (packageManager.canRequestPackageInstalls()) {
                    installApkWithProvider(apkFile)
                } else {
                    val packageURL = Uri.parse("package:${ViewUtils.getApplicationId()}")
                    val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURL)
                    startActivityForResult(intent, 1)
                }
            }
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
                installApkWithProvider(apkFile)
            }
            else -> {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(
                    Uri.fromFile(apkFile),
                    "application/vnd.android.package-archive"
                )
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        }
    }

    /**
     * Builds a content URI through the FileProvider whose authority is the application id plus
     * ".fileprovider". That authority must match a declared provider, or getUriForFile throws. The
     * read-grant flag lets the installer open the URI. Nothing happens if the file is missing.
     */
    private fun installApkWithProvider(apkFile: File?) {
        if (apkFile?.exists() == true) {
            //通过FileProvider创建一个content类型的Uri
            val uri = FileProvider.getUriForFile(
                this@MainActivity,
                "${ViewUtils.getApplicationId()}.fileprovider", apkFile
            )
            val intent1 = Intent(Intent.ACTION_VIEW)
            intent1.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent1.setDataAndType(uri, "application/vnd.android.package-archive")
            startActivity(intent1)
        }
    }

    /**
     * The first call creates and shows the dialog; later calls only update it, so repeated
     * progress events reuse one dialog.
     */
    private fun showProgressDialog(progress: Int, size: Int) {
        if (progressDialog == null) {
            progressDialog = DownloadProgressDialog(this, progress, size)
            progressDialog?.show()
        } else {
            progressDialog?.updateProgress(progress, size)
        }
    }

    /**
     * Clearing the field lets the next showProgressDialog create a fresh dialog.
     */
    private fun hideDialog() {
        progressDialog?.let {
            it.dismiss()
            progressDialog = null
        }
    }

    /**
     * Shows a (0, 0) progress dialog right away and initialises FileDownloader before the view
     * model uses it. It keeps the returned path for installDownloadedApk.
     */
    fun startApkDownload(apk: BnRspsApkCheck) {
        showProgressDialog(0, 0)
        FileDownloader.setup(this)
        apkPath = viewModel.startApkDownload(apk)
    }

    /**
     * Reads the top activity of the first running task (at most one is requested). It reports
     * foreground when that class name starts with net.fenrevia.q5; an empty task list gives false.
     */
    fun isAppForeground(context: Context): Boolean {

        var activityManager: ActivityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        val taskLst: List<ActivityManager.RunningTaskInfo> = activityManager.getRunningTasks(1)

        if (taskLst.size > 0) {
            val componentName = taskLst[0].topActivity
            Log.e("Dev.topActivity", componentName!!.className)
            val topActivity = taskLst[0].topActivity!!.className
            return topActivity!!.startsWith("net.fenrevia.q5")
        }

        return false
    }

    // 是否忽略电池优化
    fun isIgnoringBatteryOptimizations2(): Boolean {
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager.isIgnoringBatteryOptimizations(packageName)
    }

    /**
     * Opens the system prompt that asks to exempt this package from battery optimisation. Any
     * exception, such as no activity handling the intent, is printed and ignored.
     */
    fun requestIgnoreBatteryOptimizations() {
        try {
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
            intent.data = Uri.parse("package:$packageName")
            startActivity(intent)

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Besides the title, this sets the permission check mode, runs injection and assigns
     * viewModel, which bindViewModel then uses. The battery check runs only on Android 6 (M) and
     * above, where isIgnoringBatteryOptimizations exists. Below that, isIgnoring stays false but
     * no request is made.
     */
    @SuppressLint("CheckResult")
    override fun initTitle(tvTitle: TextView?) {
        XXPermissions.setCheckMode(false);
        ARouter.getInstance().inject(this)
        viewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)

        // 申请忽略电池优化
        var isIgnoring: Boolean = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isIgnoring = isIgnoringBatteryOptimizations2()
        }
        if (!isIgnoring && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestIgnoreBatteryOptimizations()
        }
    }

    /**
     * Loads reference data and login info, attaches observers and starts scanning, then builds the
     * four tabs. Order matters: fragments and menus must be in matching order before the adapter
     * is created, and the tab custom views must exist before setupTabIcons runs.
     */
    @SuppressLint("CheckResult")
    override fun bindViewModel() {
        super.bindViewModel()

        viewModel.loadSimpleTables()
        viewModel.loadProducts()
        viewModel.loadLoginInfo()

        viewModel.loginInfo.observe(this, RegisterImObserver)

        observeViewModel()

        //二维码/条形码扫描
        ScanHelper.startScanning(this, ScanResultCallback())

        // Fresh instances replace the ones from the field initialisers, and the fragments list and
        // later calls use these.
        homeFragment = HomeFragment()
        orderFragment = OrderListFragment()
        opFragment = HomeMenuFragment()
        meFragment = MineFragment()
        fragments.add(homeFragment)
        fragments.add(orderFragment)
        fragments.add(opFragment)
        fragments.add(meFragment)

        // Tab descriptors for the adapter, in page order; each has intSort 2 and an empty icon
        // URL.
        var menu1: BnInfoMenu = BnInfoMenu()
        menu1.menuNo = "home"
        menu1.strIcoUrl = ""
        menu1.intSort = 2
        menu1.menuTitle = getString(R.string.home)

        var menu2: BnInfoMenu = BnInfoMenu()
        menu2.menuNo = "order"
        menu2.strIcoUrl = ""
        menu2.intSort = 2
        menu2.menuTitle = getString(R.string.orders)

        var menu3: BnInfoMenu = BnInfoMenu()
        menu3.menuNo = "op"
        menu3.strIcoUrl = ""
        menu3.intSort = 2
        menu3.menuTitle = getString(R.string.op_handler)

        var menu4: BnInfoMenu = BnInfoMenu()
        menu4.menuNo = "me"
        menu4.strIcoUrl = ""
        menu4.intSort = 2
        menu4.menuTitle = getString(R.string.me)

        var listMenu: ArrayList<BnInfoMenu> = ArrayList()

        listMenu.add(menu1)
        listMenu.add(menu2)
        listMenu.add(menu3)
        listMenu.add(menu4)

        val adapter = MainTabAdapter(supportFragmentManager, this, fragments, listMenu)
        vpMain.adapter = adapter
        // ViewPager treats a limit below 1 as 1, so neighbouring pages are still kept in memory.
        vpMain.offscreenPageLimit = 0
        tlMain.setOnLongClickListener(null)
        tlMain.setupWithViewPager(vpMain)

        var count: Int = tlMain.tabCount
        // Custom views replace the default tab content, and setupTabIcons later finds ivMainTab
        // and tvMainTab inside them.
        for (i in 0 until count) {
            var tab: TabLayout.Tab? = tlMain.getTabAt(i)
            tab?.setCustomView(adapter.createTabView(i))
        }

        setupTabIcons()

        //检测用户状态
        viewModel.checkPkUser(CacheManager.getInstance().getInt("me_id"))
        // Any pkStatus change from the checkPkUser call above is recorded by StatusObserver for
        // onPause to read.
        viewModel.pkStatus.observe(this, StatusObserver)

        viewModel.simpleTables.observe(this, SimpleTabObserver)
        viewModel.products.observe(this, ProductTabObserver)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * Request code 1 comes back from the unknown-sources settings page, and the install is retried
     * only if permission is now granted. Every result is then forwarded to orderFragment, whatever
     * its code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && packageManager.canRequestPackageInstalls()) {
            installApkWithProvider(apkFile)
        }
        orderFragment.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // 屏蔽返回键
    }

    /**
     * Stops the scanner started on bind and resume, and LocationHelper's updates for this
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        ScanHelper.stopAll()
        LocationHelper.stopLocationUpdates(this)
    }

    /**
     * Decides at pause time whether the next resume must check the session. The cached status for
     * this user picks the outcome: 1 or 2 means no check, and 3 means a check only if
     * isAppForeground reports a top activity of this app. Other values leave the flag false, as
     * onResume last set it. It also records backgroundTrue "0" and the pause time.
     */
    override fun onPause() {
        super.onPause()
        val user: BnInfoUser = ApiClient.getInfoUser()
        val userNo = user.userNo
        val status: Int = CacheManager.getInstance()
            .getInt("$userNo" + "status")
        when (status) {
            1 -> resumeCheckNeeded = false
            2 -> resumeCheckNeeded = false
            3 -> resumeCheckNeeded = isAppForeground(this)
        }


        CacheManager.getInstance().putString("backgroundTrue", "0")
        pauseTime = System.currentTimeMillis()
    }

    /**
     * Restarts scanning on each resume. When a check is due and more than 3500000 ms have passed
     * since onPause, it logs in again with cached credentials, and the tokenLogin observer
     * completes the work. If the user name or password is missing, it goes to LoginActivity
     * instead. A shorter gap only reloads the home tab. The flag is reset, so the check runs at
     * most once per pause.
     */
    override fun onResume() {
        super.onResume()
        ScanHelper.startScanning(this, ScanResultCallback())
        if (resumeCheckNeeded) {
            resumeTime = System.currentTimeMillis()
            if (resumeTime - pauseTime > 3500000) {
                userName = CacheManager.getInstance().getString("userName")
                userPwd = CacheManager.getInstance().getString("userPwd")
                userCompany = CacheManager.getInstance().getString("userCom")
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userPwd)) {
                    ARouter.getInstance().build("/zmrj/LoginActivity").navigation()
                    finish()
                } else {
                    var param = BnRqstLogin()
                    param.userNo = userName
                    param.company = userCompany
                    param.passwd = encodePassword(userPwd)
                    viewModel.login(param)
                }

            } else {

                homeFragment.loadTaskCount()
                homeFragment.loadPublicNotices()
                CacheManager.getInstance().putString("backgroundTrue", "1")
            }
        }
        resumeCheckNeeded = false

    }

    /**
     * The location callbacks have empty bodies, so any update is discarded.
     */
    override fun onLocationChanged(location: TencentLocation?, error: Int, reason: String?) {

    }

    override fun onStatusUpdate(name: String?, status: Int, desc: String?) {

    }

    /**
     * Base64 of the UTF-8 bytes. DEFAULT mode ends the output with a newline, which trim removes;
     * for example, "abc" gives "YWJj\n", returned as "YWJj".
     */
    fun encodePassword(password: String): String {
        val base64 = Base64.encodeToString(password.toByteArray(), Base64.DEFAULT)
        return base64.trim()
    }
}

/**
 * Returns a negative, zero or positive value as a is older than, equal to or newer than b. After
 * "V" and any suffix from the first "-" are dropped, the dot parts compare as numbers. Missing or
 * non-numeric parts count as 0, so "1.2" equals "1.2.0". Ties fall to the versionTail suffixes,
 * where the longer one wins and equal lengths compare as strings. Example: "1.2-H1" against "1.2"
 * gives tails "101" and "000", so a is newer.
 */
internal fun compareVersionNames(a: String, b: String): Int {
    val partsA = a.replace("V", "").substringBefore("-").split(".").map { it.toLongOrNull() ?: 0L }
    val partsB = b.replace("V", "").substringBefore("-").split(".").map { it.toLongOrNull() ?: 0L }
    for (i in 0 until maxOf(partsA.size, partsB.size)) {
        val c = partsA.getOrElse(i) { 0L }.compareTo(partsB.getOrElse(i) { 0L })
        if (c != 0) return c
    }
    val tailA = versionTail(a)
    val tailB = versionTail(b)
    return if (tailA.length != tailB.length) tailA.length.compareTo(tailB.length) else tailA.compareTo(tailB)
}

/**
 * Turns the part from the first "-" into digits in the same way ApkCheckObserver does. "-H"
 * becomes "10" and any other "-" becomes "01", so "-3" gives "013". Names without "-" get "000".
 */
private fun versionTail(version: String): String =
    if (version.contains("-")) version.substring(version.indexOf("-")).replace(".", "").replace("V", "")
        .replace("-H", "10").replace("-", "01") else "000"
