/*
 * Shows the app's about screen: a version label, rows that open agreement and third-party pages
 * through ARouter routes, a colored external link, and a manual update check. Tapping the update
 * row sets manualCheck and asks MainViewModel to check. The apkCheck result goes to
 * ApkCheckObserver, which compares versions and shows an ApkCheckDialog whose confirm listener
 * calls processCheckResult. That method opens the progress dialog, starts the download and stores
 * the returned path in apkPath. apkDownload events then drive the progress dialog and, on
 * completion, installApk, which may first send the user to the unknown-sources settings screen and
 * resume in onActivityResult.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.liulishuo.filedownloader.FileDownloader
import java.io.File
import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.ui.ActivityStack
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.dialog.ApkCheckDialog
import net.fenrevia.q5.dialog.DownloadProgressDialog
import net.fenrevia.q5.model.BnApkDnload
import net.fenrevia.q5.model.BnRspsApkCheck
import net.fenrevia.q5.viewmodel.MainViewModel

@Route(path = "/zmrj/AboutActivity")
class AboutActivity : ViewModelActivity<MainViewModel>() {

    /**
     * Set to true only by requestApkDownload and never reset here; while it is false, an
     * up-to-date result shows no toast.
     */
    private var manualCheck: Boolean = false
    /**
     * Kept as a field so that onActivityResult can install the same file after the user grants
     * install permission in settings.
     */
    private var apkFile: File? = null
    /**
     * Non-null exactly while a progress dialog is showing: showProgressDialog creates it lazily
     * and dismissProgress clears it, so the next download starts with a fresh dialog.
     */
    private var progressDialog: DownloadProgressDialog? = null
    /**
     * Empty until processCheckResult stores the path returned by startApkDownload; installApk
     * builds its File from it, so an install event before then finds no file and returns.
     */
    private var apkPath = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_about
    }

    override fun initTitle(tvTitle: TextView?) {
        tvTitle?.text = "关于APP"
        // Injection runs before the ViewModel is created below; bindViewModel observes viewModel,
        // so it relies on initTitle having run first.
        ARouter.getInstance().inject(this)

        // 初始化ViewModel
        viewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)
    }

    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    override fun bindViewModel() {
        super.bindViewModel()

        // 用户协议点击事件
        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.llDrawerXY), object : Callback {
            override fun call() {
                ARouter.getInstance().build("/zmrj/AboutActivityDetail").navigation()
            }
        })
        // Unlike the other rows, this one starts an update check instead of opening a page.
        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.llDrawerNavApk), object : Callback {
            override fun call() {
                requestApkDownload()
            }
        })
        // 隐私协议点击事件
        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.llDrawerYS), object : Callback {
            override fun call() {
                ARouter.getInstance().build("/zmrj/AboutActivityYSZM").navigation()
            }
        })
        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.llDrawerJG), object : Callback {
            override fun call() {
                ARouter.getInstance().build("/zmrj/AboutActivityDetailThird").navigation()
            }
        })

        val tvVersion = findViewById<TextView>(R.id.tvVersion)
        tvVersion.text = ViewUtils.getVersionName()

        val builder = SpannableString("查询链接：" + "https://beian.miit.gov.cn/")
        val color = ForegroundColorSpan(Color.BLUE)
        // The prefix is 5 characters and the link 26, so the span from 5 to 31 colors exactly the
        // link part.
        builder.setSpan(color, 5, 31, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val tvWb = findViewById<TextView>(R.id.tvWb)
        tvWb.text = builder
        ViewUtils.setOnClick(findViewById<TextView>(R.id.tvWb), object : Callback {
            override fun call() {
                val uri = Uri.parse("https://beian.miit.gov.cn/")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // resolveActivity returns null when no installed app can handle the link, so the
                // tap does nothing instead of throwing ActivityNotFoundException.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                }
            }
        })

        // ========== ViewModel 数据观察 ==========
        viewModel.apkCheck.observe(this, ApkCheckObserver(this))
        viewModel.apkDownload.observe(this, object : Observer<BnApkDnload?> {
            override fun onChanged(t: BnApkDnload?) {
                // Any other intType is ignored. Type 2 installs without dismissing the progress
                // dialog, which stays until a type 3 event arrives.
                if(t != null) {
                    // 1: 更新进度  2: 下载完成，安装  3: 关闭进度弹窗
                    when (t.intType) {
                        1 -> {
                            showProgressDialog(t.getIntProgress(), t.getIntApkSize())
                        }
                        2 -> {
                            installApk()
                        }
                        3 -> {
                            dismissProgress()
                        }
                    }
                }
            }
        })
    }

    /**
     * A nested class with an explicit activity reference; the nested listeners below reach
     * processCheckResult through observer.activity.
     */
    private class ApkCheckObserver(private val activity: AboutActivity) : Observer<BnRspsApkCheck?> {
        /**
         * 处理检查更新结果
         */
        override fun onChanged(check: BnRspsApkCheck?) {
            // 未更新
            if (check == null) {
                // A null result means there is no update; the toast appears only after a manual
                // check.
                if (activity.manualCheck) {
                    ViewUtils.showToast(R.string.sys_latest_version)
                }
                return
            }

            // 比对版本号
            try {
                // check.version!! throws when the version is missing. That exception, like any
                // exception while parsing or comparing, is caught below and ends handling with no
                // dialog and no toast.
                val currVer: Long = activity.convertVersionToLong(ViewUtils.getVersionName())
                val newVer: Long = activity.convertVersionToLong(check.version!!)
                // A compareVersionNames result of zero or less means the offered version is not
                // newer than the installed one, which is handled like a null result.
                if (compareVersionNames(check.version!!, ViewUtils.getVersionName()) <= 0) {
                    if (activity.manualCheck) {
                        ViewUtils.showToast(R.string.sys_latest_version)
                    }
                    return
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }

            // strMethod "1" gives an optional update whose dismiss listener only closes the
            // dialog. "2" gives a forced update whose dismiss listener also exits the app. Any
            // other value shows nothing.
            when (check.strMethod) {
                "1" -> {
                    val dialog = ApkCheckDialog(
                        activity,
                        check,
                        CheckUpdateListener(check, this),
                        DismissClickListener
                    )
                    dialog.show()
                }

                "2" -> {
                    val dialog = ApkCheckDialog(
                        activity,
                        check,
                        ForceUpdateListener(check, this),
                        DismissAndExitListener
                    )
                    dialog.show()
                }
            }
        }

        /**
         * Starts the download for this check via processCheckResult, then closes the dialog.
         */
        private class CheckUpdateListener(
            private val check: BnRspsApkCheck,
            private val observer: ApkCheckObserver
        ) : DialogInterface.OnClickListener {

            override fun onClick(di: DialogInterface, i: Int) {
                observer.activity.processCheckResult(check)
                di.dismiss()
            }
        }

        /**
         * Behaves the same as CheckUpdateListener; the forced case differs only in the dismiss
         * listener it is paired with.
         */
        private class ForceUpdateListener(
            private val check: BnRspsApkCheck,
            private val observer: ApkCheckObserver
        ) : DialogInterface.OnClickListener {

            override fun onClick(di: DialogInterface, i: Int) {
                observer.activity.processCheckResult(check)
                di.dismiss()
            }
        }

        private object DismissClickListener : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, i: Int) {
                di.dismiss()
            }
        }

        /**
         * Exits through ActivityStack after dismissing, so declining a forced update leaves the
         * app.
         */
        private object DismissAndExitListener : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, i: Int) {
                di.dismiss()
                ActivityStack.getInstance().exitApp()
            }
        }
    }

    /**
     * 将版本号字符串转换为 Long
     * 规则：
     * 1. 移除所有点号 (.)
     * 2. 移除所有 'V'
     * 3. 将 "-H" 替换为 "10"
     * 4. 将 "-" 替换为 "01"
     * 5. 不含 "-" 时在末尾补 "000"
     */
    private fun convertVersionToLong(ver: String): Long {
        // For example, "V1.2.3-H" becomes "12310", "1.2.3-5" becomes "123015" and "1.2.3" becomes
        // "123000". Any other leftover non-digit, including a lowercase 'v', makes toLong throw
        // NumberFormatException.
        if(ver.contains("-")) {
            return ver.replace(".", "").replace("V", "").replace("-H", "10").replace("-", "01").toLong()
        }else {
            return (ver.replace(".", "").replace("V", "").replace("-H", "10").replace("-", "01") + "000").toLong()
        }
    }

    /**
     * 安装 APK
     */
    private fun installApk() {
        apkFile = File(apkPath)

        // A missing file, including the empty-apkPath case, skips the install silently.
        if (!apkFile!!.exists()) {
            return
        }

        // From API 26 on, the user must allow this app to install packages before the installer
        // can be opened.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0+ 需要REQUEST_INSTALL_PACKAGES权限
            val hasInstallPermission = packageManager.canRequestPackageInstalls()

            if (!hasInstallPermission) {
                // 引导用户开启安装权限
                val packageURI = Uri.parse("package:" + ViewUtils.getApplicationId())
                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)
                // Request code 1 is the value onActivityResult checks to resume the install once
                // the user returns from the settings screen.
                startActivityForResult(intent, 1)
            } else {
                // 有权限，直接安装
                openApkFile(apkFile!!)
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Android 7.0，检查FileProvider
            openApkFile(apkFile!!)
        } else {
            // Android 6.0以下，直接安装
            val intent = Intent(Intent.ACTION_VIEW)
            // Below API 24 a plain file URI can be handed to the installer; from API 24 on, such
            // URIs are refused, which is why the other branches go through openApkFile.
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Installs only if permission was granted by the time the user comes back; if it is still
        // denied, nothing happens.
        if (requestCode == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            && packageManager.canRequestPackageInstalls()) {
            openApkFile(apkFile)
        }
    }

    /**
     * 使用FileProvider打开APK文件（用于Android 7.0+）
     */
    private fun openApkFile(apkFile: File?) {
        if (apkFile == null) return

        // The authority is the application id plus ".fileprovider"; FileProvider.getUriForFile
        // throws IllegalArgumentException if no provider with that authority covers the file's
        // directory.
        if (apkFile.exists()) {
            // 通过FileProvider获取URI
            val apkUri =
                FileProvider.getUriForFile(this, ViewUtils.getApplicationId() + ".fileprovider", apkFile)

            // 创建安装意图
            val intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // The read grant lets the installer open the content URI served by this app's
            // provider.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive")

            startActivity(intent)
        }
    }

    /**
     * 显示/更新进度弹窗（在主线程执行）
     */
    private fun showProgressDialog(progress: Int, total: Int) {
        // The first call creates and shows the dialog; later calls only update it.
        if (progressDialog == null) {
            progressDialog = DownloadProgressDialog(this, progress, total)
            progressDialog!!.show()
        } else {
            progressDialog!!.updateProgress(progress, total)
        }
    }

    /**
     * 关闭进度弹窗（在主线程执行）
     */
    private fun dismissProgress() {
        if (progressDialog != null) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
    }

    /**
     * 处理检查更新结果
     */
    private fun processCheckResult(check: BnRspsApkCheck) {
        // Shows the dialog at 0 of 0 straight away, so later progress events update it instead of
        // creating it.
        showProgressDialog(0, 0)

        // FileDownloader is set up with a context before the ViewModel starts the download.
        FileDownloader.setup(this)
        apkPath = viewModel.startApkDownload(check)
    }

    /**
     * 请求APK下载
     */
    fun requestApkDownload() {
        // Marks the check as user-initiated, so an up-to-date result shows a toast.
        manualCheck = true
        viewModel.checkUpgrade()
    }
}
