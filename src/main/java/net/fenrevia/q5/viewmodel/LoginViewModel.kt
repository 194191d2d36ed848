/*
 * Runs the login flow against the HTTP API and publishes its results through LiveData. login posts
 * the credentials. When the code is 0, LoginCallback publishes the parsed login result, caches the
 * user and company ids, blanks the cached roles and permissions, then starts loadPermissions,
 * loadUserInfo and loadMenu. UserInfoCallback caches profile fields and saves site info, while
 * MenuCallback caches roles and permissions as JSON and sets status to OK. Each request goes
 * through ioToMain and its observer is registered with addDisposable after subscribing.
 */
package net.fenrevia.q5.viewmodel

import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSON
import io.reactivex.Observable
import java.util.HashMap
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.LogUtil
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.libroot.model.BnHttpRspsBase
import net.fenrevia.libroot.model.BnInfoSite
import net.fenrevia.q5.R
import net.fenrevia.q5.model.BnMineUserInfo
import net.fenrevia.q5.model.BnRspsLogin
import net.fenrevia.q5.model.pram.BnRqstLogin
import net.fenrevia.q5.model.resp.BnInfoMenuTotal

class LoginViewModel : BaseViewModel<LoadingView>() {
    /**
     * Holds the decoded login body after a success code; it is left untouched when objBody is
     * missing or decodes to null.
     */
    val loginResult = MutableLiveData<BnRspsLogin?>()
    /**
     * Set to OK only after the menu request has cached roles and permissions.
     */
    val status = MutableLiveData<String>()
    /**
     * Receives the server message when the login code is not 0, and null when the login request
     * itself errors.
     */
    val errorMessage = MutableLiveData<String>()

    fun login(bnRqstLogin: BnRqstLogin) {
        view.showLoading(ViewUtils.getString(R.string.being_login))
        val response = ApiClient.getInstance().postJson("/usr/user/login/passwd", bnRqstLogin)
        response?.apply {
            // toBaseResponse keeps the envelope, so LoginCallback can check intCode and decode
            // objBody itself.
            compose(RxTransformers.ioToMain())
                .compose(RxTransformers.toBaseResponse()).let {
                    LoginCallback(view, this@LoginViewModel).apply {
                        it.subscribe(this)
                        addDisposable(this)
                    }
                }
        }
    }

    fun loadPermissions() {
        var map = HashMap<String, Any>()
        // This is the same path that loadMenu requests; here the response stays a raw envelope
        // instead of being parsed into BnInfoMenuTotal.
        val response = ApiClient.getInstance().getJson("/org/userrole/permission", map)
        response?.apply {
            compose(RxTransformers.ioToMain())
                .compose(RxTransformers.toBaseResponse()).let {
                    PermissionCallback(view, this@LoginViewModel).apply {
                        it.subscribe(this)
                        addDisposable(this)
                    }
                }
        }
    }

    /*获取用户信息*/
    fun loadUserInfo() {
        var map = HashMap<String, Any>()
        val response = ApiClient.getInstance().getJson("/org/emp/info", map)
        response?.apply {
            compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseObject(BnMineUserInfo::class.java)).let {
                    // It is built without a view, so no loading view is attached to this request.
                    UserInfoCallback().apply {
                        it.subscribe(this)
                        addDisposable(this)
                    }
                }
        }
    }

    /*获取角色与权限，缓存到本地*/
    fun loadMenu() {
        var map = HashMap<String, Any>()
        val response = ApiClient.getInstance().getJson("/org/userrole/permission", map)
        response?.apply {
            compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseObject(BnInfoMenuTotal::class.java)).let {
                    // The view is null, so menu loading runs without the loading view that login
                    // uses.
                    MenuCallback(viewAvtivity = null, this@LoginViewModel, response).apply {
                        it.subscribe(this)
                        addDisposable(this)
                    }
                }
        }
    }

    class UserInfoCallback(view: LoadingView? = null) :
        BaseObserver<BnMineUserInfo>(view = view) {
        override fun onSuccess(bn: BnMineUserInfo) {
            // Profile fields are cached under me_ keys as strings, except companyId, which goes
            // through put.
            CacheManager.getInstance().putString("me_roleName", bn.roleName)
            CacheManager.getInstance().putString("me_companyName", bn.companyName)
            CacheManager.getInstance().put("me_companyId", bn.companyId)
            CacheManager.getInstance().putString("me_userName", bn.userName)
            CacheManager.getInstance().putString("me_statName", bn.statName)

            // Copies the station fields into a site record (statId to siteId, statCode to siteNo,
            // statName to siteName), which ApiClient then saves.
            var BnInfoSite = BnInfoSite()
            BnInfoSite.siteId  = bn.statId
            BnInfoSite.siteNo  = bn.statCode
            BnInfoSite.siteName  = bn.statName
            BnInfoSite.standardCur  = bn.standardCur
            BnInfoSite.sex  = bn.sex
            ApiClient.saveInfoSite(BnInfoSite)
        }
    }

    class PermissionCallback(
        viewAvtivity: LoadingView?,
        viewModel: LoginViewModel
    ) : BaseObserver<BnHttpRspsBase<String>>(view = viewAvtivity) {
        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
        }

        override fun onError(e: Throwable) {
            super.onError(e)
        }
    }

    class LoginCallback(viewAvtivity: LoadingView, var viewModel: LoginViewModel) :
        BaseObserver<BnHttpRspsBase<String>>(view = viewAvtivity) {
        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
            // intCode is compared as text. Only "0" counts as success; any other code sends strMsg
            // to errorMessage.
            if (bnRsps.intCode == "0") {
                val objBody = bnRsps.objBody as String
                // objBody is itself JSON text, so it is decoded a second time into BnRspsLogin.
                val rsps = objBody?.let { JSON.parseObject(it, BnRspsLogin::class.java) }
                rsps?.apply {
                    viewModel.loginResult.value = rsps
                    CacheManager.getInstance().put("me_id", userInfo.id)
                    CacheManager.getInstance().put("sp_com", userInfo.companyId)
                }
                // Prints *** when a token exists and null otherwise, so the token value never
                // reaches the log.
                LogUtil.log("token：${rsps?.token?.let { "***" }}")
                // Roles and permissions are blanked before the follow-up requests. If the menu
                // call fails, they stay empty instead of keeping earlier values.
                CacheManager.getInstance().putString("user_roles", "")
                CacheManager.getInstance().putString("user_permission", "")
                // The three requests start one after another without waiting for each other's
                // results, so their callbacks can finish in any order.
                viewModel.loadPermissions()
                viewModel.loadUserInfo()
                viewModel.loadMenu()
            } else {
                viewModel.errorMessage.value = bnRsps.strMsg
            }
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            // After the base error handling, null is posted so observers of errorMessage are still
            // notified when the request itself fails.
            viewModel.errorMessage.value = null
        }
    }

    class MenuCallback(
        viewAvtivity: LoadingView?,
        var viewModel: LoginViewModel,
        observable: Observable<*>?
    ) :
        BaseObserver<BnInfoMenuTotal>(view = viewAvtivity) {
        override fun onSuccess(bn: BnInfoMenuTotal) {
            // Roles and permissions are stored as JSON strings, replacing the blanks that
            // LoginCallback wrote.
            CacheManager.getInstance().putString(
                "user_roles",
                JSON.toJSONString(bn?.roles)
            )
            LogUtil.log("user_roles", JSON.toJSONString(bn?.roles))
            CacheManager.getInstance().putString(
                "user_permission",
                JSON.toJSONString(bn?.permissions)
            )
            viewModel.status.value = "OK"
        }
    }
}
