package net.fenrevia.q5.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.p
import com.alibaba.fastjson.JSON
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.b.ApiClient
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.LogUtil
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.libroot.model.BnHttpRspsBase
import net.fenrevia.libroot.model.BnInfoSite
import net.fenrevia.q5.AppConstants
import net.fenrevia.q5.R
import net.fenrevia.q5.model.BnApkDnload
import net.fenrevia.q5.model.BnMineUserInfo
import net.fenrevia.q5.model.BnRspsApkCheck
import net.fenrevia.q5.model.BnRspsLogin
import net.fenrevia.q5.model.pram.BnRqstLogin
import net.fenrevia.q5.model.resp.BnProduct
import net.fenrevia.q5.model.resp.BnSimpleTable

class MainViewModel : BaseViewModel<LoadingView>() {

    val tokenLogin = p<BnRspsLogin>()
    val loginInfo = p<BnRspsLogin>()
    val simpleTables = p<List<BnSimpleTable>>()

    val products = p<List<BnProduct>>()

    val apkCheck = p<BnRspsApkCheck>()
    val apkDownload = p<BnApkDnload>()

    fun checkUpgrade() {
        val map = HashMap<String, Any?>()
        map["appType"] = "android"
        map["companyId"] = ApiClient.getInfoUser()?.companyId

        ApiClient.getInstance().getJson("/cfg/app/check/upgrade", map)?.run {

            this.h(RxTransformers.ioToMain())
                .h(RxTransformers.toBaseResponse())
                .C(
                    ApkCheckCallback(view, this@MainViewModel, this).apply {
                        addDisposable(this)
                    }
                )
        }
    }

    class ApkCheckCallback(
        view: LoadingView,
        private val viewModel: MainViewModel,
        observable: d.a.d_2
    ) : BaseObserver<BnHttpRspsBase<String>>(view) {

        override fun onSuccess(bnBase: BnHttpRspsBase<String>) {

            if (bnBase.intCode == "110003") {
                this.viewModel.apkCheck.j(null)
                return
            }

            if (bnBase.intCode != "0") {
                throw Exception("code:${bnBase.intCode}\n${bnBase.strMsg}")
            }

            this.viewModel.apkCheck.j(
                JSON.parseObject(bnBase.objBody as String, BnRspsApkCheck::class.java)
            )
        }
    }

    fun loadLoginInfo() {
        val map = HashMap<String, Any?>()

        ApiClient.getInstance().getJson("/msg/im/user/2b/login/info", map)?.run {

            this.h(RxTransformers.ioToMain())
                .h(RxTransformers.parseObject(BnRspsLogin::class.java))
                .C(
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

        override fun onSuccess(bnRsps: BnRspsLogin?) {
            this.viewModel.loginInfo.j(bnRsps)
            this.viewModel.loadPermissions()
            this.viewModel.loadMineUserInfo()
        }

        override fun onError(e: Throwable) {
            super.onError(e)
        }
    }

    fun login(bnRqstLogin: BnRqstLogin) {

        view.showLoading(ViewUtils.getString(R.string.c_значение_один_два_семь))

        ApiClient.getInstance().postJson("/usr/user/login/passwd", bnRqstLogin)?.run {
            this.h(RxTransformers.ioToMain())
                .h(RxTransformers.parseObject(BnRspsLogin::class.java))
                .C(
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

        override fun onSuccess(bnRsps: BnRspsLogin?) {
            LogUtil.log("token：${bnRsps?.token?.let { "***" }}")
            this.viewModel.tokenLogin.j(bnRsps)
            this.viewModel.loadPermissions()
            this.viewModel.loadMineUserInfo()
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            this.viewModel.tokenLogin.j(null)
        }
    }

    fun loadPermissions() {
        val map = HashMap<String, Any?>()

        ApiClient.getInstance().getJson("/org/userrole/permission", map)?.run {

            this.h(RxTransformers.ioToMain())
                .h(RxTransformers.toBaseResponse())
                .C(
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

    private var downloadTask: BaseDownloadTask? = null

    fun cancelDownload() {
        if (downloadTask != view) {
            downloadTask!!.a()
        }
    }

    fun startApkDownload(bn: BnRspsApkCheck): String {

        val filePath = "${AppConstants.DOWNLOAD_PATH}${String.format("v_%s.apk", bn.version ?: "")}"

        downloadTask = FileDownloader.d()
            .create(bn.apkDownloadUrl ?: "")
            .n(filePath)
            .setListener(
                object : FileDownloadListener() {

                    override fun b(task: BaseDownloadTask) {
                        this@MainViewModel.apkDownload.j(BnApkDnload(2))
                        this@MainViewModel.apkDownload.j(BnApkDnload(3))

                    }

                    override fun error(task: BaseDownloadTask, e: Throwable?) {

                        if (downloadTask != view) {
                            downloadTask!!.a()
                        }

                        this@MainViewModel.cancelDownload()
                        this@MainViewModel.apkDownload.j(BnApkDnload(3))
                        var errMsg: String = ViewUtils.getString(R.string.network_error)
                        if (e != null)
                            errMsg += "\n" + e.message

                        this@MainViewModel.view.showDialog(errMsg)
                    }

                    override fun g(
                        task: BaseDownloadTask,
                        soFarBytes: Int,
                        totalBytes: Int
                    ) {
                        this@MainViewModel.apkDownload.j(
                            BnApkDnload(1, soFarBytes, totalBytes)
                        )
                    }

                    override fun h(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {

                        this@MainViewModel.apkDownload.j(
                            BnApkDnload(1, soFarBytes, totalBytes)
                        )
                    }

                    override fun k(task: BaseDownloadTask) {
                    }

                    override fun f(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                    }
                }
            )

        downloadTask!!.start()

        return filePath
    }

    val pkStatus = p<String>()

    fun checkPkUser(userId: Int) {

        val map = HashMap<String, Any?>()

        ApiClient.getInstance().getJson("/ops/pkbillTask/app/isPkUser/${userId}", map)?.run {

            this.h(RxTransformers.ioToMain())
                .h(RxTransformers.toBaseResponse())
                .C(
                    PkUserCallback(view, this@MainViewModel, this).apply {
                        addDisposable(this)
                    }
                )
        }
    }

    class PkUserCallback(
        view: LoadingView,
        private val viewModel: MainViewModel,
        observable: d.a.d_2
    ) : BaseObserver<BnHttpRspsBase<String>>(view) {

        override fun onSuccess(bn: BnHttpRspsBase<String>) {

            if (bn.objBody == "true") {
                CacheManager.getInstance().put(ApiClient.getInfoUser()!!.userNo, true)
                this.viewModel.pkStatus.j("OK")

            } else {
                CacheManager.getInstance().put(ApiClient.getInfoUser()!!.userNo, false)
            }
        }
    }

    fun loadSimpleTables() {
        val map = HashMap<String, Any?>()

        ApiClient.getInstance().getJson("/cfg/tableSimpleCompany/call/list", map)?.run {

            this.h(RxTransformers.ioToMain())
                .h(RxTransformers.parseList(BnSimpleTable::class.java))
                .C(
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
        observable: d.a.d_2
    ) : BaseObserver<Any>(view) {

        override fun onSuccess(o: Any) {
            handleSimpleTables(o as List<BnSimpleTable>)
        }

        fun handleSimpleTables(bn: List<BnSimpleTable>) {
            this.viewModel.simpleTables.j(bn)
        }
    }

    fun loadMineUserInfo() {

        val map = HashMap<String, Any?>()

        ApiClient.getInstance().getJson("/org/emp/info", map)?.run {

            this.h(RxTransformers.ioToMain())
                .h(RxTransformers.parseObject(BnMineUserInfo::class.java))
                .C(
                    MineUserInfoCallback(view, this@MainViewModel, this)
                        .apply {
                            addDisposable(this)
                        }
                )
        }
    }

    class MineUserInfoCallback(
        view: LoadingView,
        viewModel: MainViewModel,
        observable: d.a.d_2
    ) : BaseObserver<BnMineUserInfo>(view) {
        override fun onSuccess(bn: BnMineUserInfo) {

            //Me
            CacheManager.getInstance().put("me_roleName", bn.roleName)
            CacheManager.getInstance().put("me_companyName", bn.companyName)
            CacheManager.getInstance().put("me_companyId", bn.companyId)

            //with current user
            CacheManager.getInstance().put("me_userName", bn.userName)
            CacheManager.getInstance().put("me_statName", bn.statName)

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
        map["queryVal"] = ""

        ApiClient.getInstance().getJson("/prd/product/calltable", map)?.run {

            this.h(RxTransformers.ioToMain())
                .h(RxTransformers.parseList(BnProduct::class.java))
                .C(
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
            handleProducts(o as List<BnProduct>)
        }

        @SuppressLint("NotifyDataSetChanged")
        fun handleProducts(bnRsps: List<BnProduct>) {
            this.viewModel.products.j(bnRsps)
        }
    }
}
