/*
 * Loads the main screen's data and runs the app upgrade flow. Each load method builds a query map,
 * calls ApiClient, switches the reply to the main thread, converts it, and passes it to a nested
 * BaseObserver that writes the result into one of the MutableLiveData fields or into CacheManager.
 * Every subscription is registered through addDisposable. A successful login or loadLoginInfo goes
 * on to loadPermissions and loadMineUserInfo. For upgrades, checkUpgrade fills apkCheck, and
 * startApkDownload takes a BnRspsApkCheck and reports through apkDownload. downloadTask is the
 * state shared with cancelDownload.
 */
package net.fenrevia.q5.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSON
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import io.reactivex.Observable
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.LogUtil
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.libroot.model.BnHttpRspsBase
import net.fenrevia.libroot.model.BnInfoSite
import net.fenrevia.q5.AppPaths
import net.fenrevia.q5.R
import net.fenrevia.q5.model.BnApkDnload
import net.fenrevia.q5.model.BnMineUserInfo
import net.fenrevia.q5.model.BnRspsApkCheck
import net.fenrevia.q5.model.BnRspsLogin
import net.fenrevia.q5.model.pram.BnRqstLogin
import net.fenrevia.q5.model.resp.BnProduct
import net.fenrevia.q5.model.resp.BnSimpleTable

class MainViewModel : BaseViewModel<LoadingView>() {

    /**
     * Set by login: the response on success, null on failure.
     */
    val tokenLogin = MutableLiveData<BnRspsLogin>()
    /**
     * Set by loadLoginInfo; a success here also starts the permission and user-info loads.
     */
    val loginInfo = MutableLiveData<BnRspsLogin>()
    val simpleTables = MutableLiveData<List<BnSimpleTable>>()

    val products = MutableLiveData<List<BnProduct>>()

    val apkCheck = MutableLiveData<BnRspsApkCheck>()
    val apkDownload = MutableLiveData<BnApkDnload>()

    /**
     * Sends appType "android" and the current user's companyId, which is null when ApiClient has
     * no user info.
     */
    fun checkUpgrade() {
        val map = HashMap<String, Any?>()
        map["appType"] = "android"
        map["companyId"] = ApiClient.getInfoUser()?.companyId

        // When getJson returns null, no request is made and apkCheck keeps its old value; every
        // other loader here uses the same ?.run guard.
        ApiClient.getInstance().getJson("/cfg/app/check/upgrade", map)?.run {

            // ioToMain comes first, so onSuccess runs on the main thread, which LiveData.setValue
            // requires.
            this.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.toBaseResponse())
                .subscribe(
                    ApkCheckCallback(view, this@MainViewModel, this).apply {
                        addDisposable(this)
                    }
                )
        }
    }

    /**
     * Turns the upgrade-check base response into apkCheck.
     */
    class ApkCheckCallback(
        view: LoadingView,
        private val viewModel: MainViewModel,
        observable: Observable<String>
    ) : BaseObserver<BnHttpRspsBase<String>>(view) {

        override fun onSuccess(bnBase: BnHttpRspsBase<String>) {

            // Code "110003" posts null without raising an error, so observers get null instead of
            // a check result.
            if (bnBase.intCode == "110003") {
                this.viewModel.apkCheck.setValue(null)
                return
            }

            // Any other code except "0" throws, with the code and strMsg on separate lines.
            if (bnBase.intCode != "0") {
                throw Exception("code:${bnBase.intCode}\n${bnBase.strMsg}")
            }

            // objBody holds a JSON string, and fastjson maps it onto BnRspsApkCheck.
            this.viewModel.apkCheck.setValue(
                JSON.parseObject(bnBase.objBody as String, BnRspsApkCheck::class.java)
            )
        }
    }

    /**
     * Sends an empty query.
     */
    fun loadLoginInfo() {
        val map = HashMap<String, Any?>()

        ApiClient.getInstance().getJson("/msg/im/user/2b/login/info", map)?.run {

            this.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseObject(BnRspsLogin::class.java))
                .subscribe(
                    LoginInfoCallback(view, this@MainViewModel).apply {
                        addDisposable(this)
                    }
                )
        }
    }

    class LoginInfoCallback(
        view: LoadingView,
        private val viewModel: MainViewModel
    ) : BaseObserver<BnRspsLogin>(view) {

        /**
         * loginInfo is posted before the follow-up requests start, so its observers run first.
         */
        override fun onSuccess(bnRsps: BnRspsLogin) {
            this.viewModel.loginInfo.setValue(bnRsps)
            this.viewModel.loadPermissions()
            this.viewModel.loadMineUserInfo()
        }

        override fun onError(e: Throwable) {
            super.onError(e)
        }
    }

    /**
     * The loading indicator is shown before the request is built.
     */
    fun login(bnRqstLogin: BnRqstLogin) {

        view.showLoading(ViewUtils.getString(R.string.being_login))

        ApiClient.getInstance().postJson("/usr/user/login/passwd", bnRqstLogin)?.run {
            this.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseObject(BnRspsLogin::class.java))
                .subscribe(
                    TokenLoginCallback(view, this@MainViewModel).apply {
                        addDisposable(this)
                    }
                )
        }
    }

    class TokenLoginCallback(
        view: LoadingView,
        private val viewModel: MainViewModel
    ) : BaseObserver<BnRspsLogin>(view) {

        override fun onSuccess(bnRsps: BnRspsLogin) {
            // Logs "***" when a token is present and "null" when it is absent, so the raw token
            // never reaches the log.
            LogUtil.log("token：${bnRsps?.token?.let { "***" }}")
            this.viewModel.tokenLogin.setValue(bnRsps)
            this.viewModel.loadPermissions()
            this.viewModel.loadMineUserInfo()
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            // Runs after the base error handling and posts null, so tokenLogin observers can tell
            // a failure apart from a success.
            this.viewModel.tokenLogin.setValue(null)
        }
    }

    /**
     * Called after either login path succeeds.
     */
    fun loadPermissions() {
        val map = HashMap<String, Any?>()

        ApiClient.getInstance().getJson("/org/userrole/permission", map)?.run {

            this.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.toBaseResponse())
                .subscribe(
                    PermissionCallback(view, this@MainViewModel).apply {
                        addDisposable(this)
                    }
                )
        }
    }

    //权限查询结果处理
    class PermissionCallback(view: LoadingView, viewModel: MainViewModel) :
        BaseObserver<BnHttpRspsBase<String>>(view) {
        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
        }

        override fun onError(e: Throwable) {
            super.onError(e)
        }
    }

    /**
     * Holds the task from the latest startApkDownload call; each call replaces it.
     */
    private var downloadTask: BaseDownloadTask? = null

    fun cancelDownload() {
        if (downloadTask != view) {
            downloadTask!!.pause()
        }
    }

    /**
     * Builds the target path from upgradeDir and version; for example, version "2.1" gives
     * upgradeDir + "v_2.1.apk", and a null version gives "v_.apk". The path is returned as soon as
     * the download starts, before it finishes.
     */
    fun startApkDownload(bn: BnRspsApkCheck): String {

        val filePath = "${AppPaths.upgradeDir}${String.format("v_%s.apk", bn.version ?: "")}"

        // A null apkDownloadUrl becomes an empty URL.
        downloadTask = FileDownloader.getImpl()
            .create(bn.apkDownloadUrl ?: "")
            .setPath(filePath)
            .setListener(
                object : FileDownloadListener() {

                    override fun completed(task: BaseDownloadTask) {
                        // Posts status 2 and then status 3 right after it; setValue delivers to
                        // active observers at once, so they see both in that order.
                        this@MainViewModel.apkDownload.setValue(BnApkDnload(2))
                        this@MainViewModel.apkDownload.setValue(BnApkDnload(3))

                    }

                    override fun error(task: BaseDownloadTask, e: Throwable?) {

                        if (downloadTask != view) {
                            downloadTask!!.pause()
                        }

                        this@MainViewModel.cancelDownload()
                        // Posts status 3, then shows network_error, with the exception message
                        // added on a new line when one exists.
                        this@MainViewModel.apkDownload.setValue(BnApkDnload(3))
                        var errMsg: String = ViewUtils.getString(R.string.network_error)
                        if (e != null)
                            errMsg += "\n" + e.message

                        this@MainViewModel.view.showDialog(errMsg)
                    }

                    override fun pending(
                        task: BaseDownloadTask,
                        soFarBytes: Int,
                        totalBytes: Int
                    ) {
                        // pending and progress both post status 1 with the bytes received so far
                        // and the total.
                        this@MainViewModel.apkDownload.setValue(
                            BnApkDnload(1, soFarBytes, totalBytes)
                        )
                    }

                    override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {

                        this@MainViewModel.apkDownload.setValue(
                            BnApkDnload(1, soFarBytes, totalBytes)
                        )
                    }

                    // warn and paused post nothing, so apkDownload keeps its last progress value.
                    override fun warn(task: BaseDownloadTask) {
                    }

                    override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                    }
                }
            )

        downloadTask!!.start()

        return filePath
    }

    /**
     * Only ever set to "OK", on a positive check; a negative result leaves it unchanged.
     */
    val pkStatus = MutableLiveData<String>()

    /**
     * The user id goes into the URL path, and the query map stays empty.
     */
    fun checkPkUser(userId: Int) {

        val map = HashMap<String, Any?>()

        ApiClient.getInstance().getJson("/ops/pkbillTask/app/isPkUser/${userId}", map)?.run {

            this.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.toBaseResponse())
                .subscribe(
                    PkUserCallback(view, this@MainViewModel, this).apply {
                        addDisposable(this)
                    }
                )
        }
    }

    class PkUserCallback(
        view: LoadingView,
        private val viewModel: MainViewModel,
        observable: Observable<String>
    ) : BaseObserver<BnHttpRspsBase<String>>(view) {

        override fun onSuccess(bn: BnHttpRspsBase<String>) {

            // The body is compared as the text "true". Any other value, including null, caches
            // false under the current user's userNo. The !! throws when ApiClient has no user
            // info.
            if (bn.objBody == "true") {
                CacheManager.getInstance().put(ApiClient.getInfoUser()!!.userNo, true)
                this.viewModel.pkStatus.setValue("OK")

            } else {
                CacheManager.getInstance().put(ApiClient.getInfoUser()!!.userNo, false)
            }
        }
    }

    /**
     * Sends an empty query; parseList turns the reply into BnSimpleTable items.
     */
    fun loadSimpleTables() {
        val map = HashMap<String, Any?>()

        ApiClient.getInstance().getJson("/cfg/tableSimpleCompany/call/list", map)?.run {

            this.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseList(BnSimpleTable::class.java))
                .subscribe(
                    SimpleTableCallback(view, this@MainViewModel, this)
                        .apply {
                            addDisposable(this)
                        }
                )
        }
    }

    class SimpleTableCallback(
        view: LoadingView,
        private val viewModel: MainViewModel,
        observable: Observable<String>
    ) : BaseObserver<Any>(view) {

        override fun onSuccess(o: Any) {
            // Unchecked cast of the parseList result.
            handleSimpleTables(o as List<BnSimpleTable>)
        }

        fun handleSimpleTables(bn: List<BnSimpleTable>) {
            this.viewModel.simpleTables.setValue(bn)
        }
    }

    fun loadMineUserInfo() {

        val map = HashMap<String, Any?>()

        ApiClient.getInstance().getJson("/org/emp/info", map)?.run {

            this.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseObject(BnMineUserInfo::class.java))
                .subscribe(
                    MineUserInfoCallback(view, this@MainViewModel, this)
                        .apply {
                            addDisposable(this)
                        }
                )
        }
    }

    /**
     * Stores the signed-in user's profile in CacheManager under "me_" keys and saves the station
     * details as site info.
     */
    class MineUserInfoCallback(
        view: LoadingView,
        viewModel: MainViewModel,
        observable: Observable<String>
    ) : BaseObserver<BnMineUserInfo>(view) {
        override fun onSuccess(bn: BnMineUserInfo) {

            //Me
            CacheManager.getInstance().put("me_roleName", bn.roleName)
            CacheManager.getInstance().put("me_companyName", bn.companyName)
            CacheManager.getInstance().put("me_companyId", bn.companyId)

            //with current user
            CacheManager.getInstance().put("me_userName", bn.userName)
            CacheManager.getInstance().put("me_statName", bn.statName)

            // siteId, siteNo and siteName come from the station fields statId, statCode and
            // statName.
            ApiClient.saveInfoSite(
                BnInfoSite().apply {
                    this.siteId = bn.statId
                    this.siteNo = bn.statCode
                    this.siteName = bn.statName
                    this.standardCur = bn.standardCur
                    this.sex = bn.sex
                }
            )
        }
    }

    fun loadProducts() {
        val map = HashMap<String, Any?>()
        // Sends queryVal as an empty string.
        map["queryVal"] = ""

        ApiClient.getInstance().getJson("/prd/product/calltable", map)?.run {

            this.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseList(BnProduct::class.java))
                .subscribe(
                    ProductListCallback(view, this@MainViewModel).apply {
                        addDisposable(this)
                    }
                )
        }
    }

    class ProductListCallback(
        view: LoadingView,
        private val viewModel: MainViewModel
    ) : BaseObserver<Any>(view) {

        override fun onSuccess(o: Any) {
            // Unchecked cast of the parseList result.
            handleProducts(o as List<BnProduct>)
        }

        @SuppressLint("NotifyDataSetChanged")
        fun handleProducts(bnRsps: List<BnProduct>) {
            this.viewModel.products.setValue(bnRsps)
        }
    }
}
