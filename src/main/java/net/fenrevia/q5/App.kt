/*
 * Application start-up points ApiClient at the server, initialises LocationHelper and reapplies
 * the stored language. The companion holds static helpers to log into the IM SDK and to read or
 * switch the app language. getLocale and setLocale share the "app_locale" entry in CacheManager,
 * so a language chosen once is read back and applied again on every onCreate.
 */
package net.fenrevia.q5

import android.content.Context
import com.tencent.qcloud.tuicore.TUILogin
import com.tencent.qcloud.tuicore.interfaces.TUICallback
import java.util.Locale
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.BaseApplication
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.LogUtil
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.util.LocationHelper

class App : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        //服务器地址：系统属性 q5.server.url 优先，否则取 R.string.server_url
        ApiClient.saveUrl(System.getProperty("q5.server.url") ?: getString(R.string.server_url))
        LocationHelper.initialize(this)
        // Reading and then setting the same language saves it again and pushes it into
        // Locale.getDefault and into both sets of resources at start-up.
        setLocale(this, getLocale(this))
    }

    companion object {

        /** 腾讯云 IM 应用的 SDKAppID */
        private const val IM_SDK_APP_ID = 1400000001

        /** 用服务器给的 IM 账号登录腾讯云 IM（TUICore） */
        @JvmStatic
        fun registerImUser(imUserNo: String?) {
            // A null or empty account is skipped, so no login is attempted.
            if (imUserNo.isNullOrEmpty()) return
            // The account number is passed as both the user id and the signature. The callback
            // only logs the outcome.
            TUILogin.login(ViewUtils.getContext(), IM_SDK_APP_ID, imUserNo, imUserNo, object : TUICallback() {
                override fun onSuccess() {
                    LogUtil.e("registerImUser", "IM 登录成功：$imUserNo")
                }

                override fun onError(errorCode: Int, errorMessage: String?) {
                    LogUtil.e("registerImUser", "IM 登录失败：$errorCode $errorMessage")
                }
            })
        }

        /** 当前语言：保存的设置，否则系统语言 */
        @JvmStatic
        fun getLocale(context: Context): String {
            val saved = CacheManager.getInstance().getString("app_locale")
            // When nothing is saved, the system language code, such as "en", is used.
            return if (saved.isNullOrEmpty()) Locale.getDefault().language else saved
        }

        /** 切换语言（zh / en）并保存，下次启动仍然有效 */
        @JvmStatic
        fun setLocale(context: Context, language: String) {
            CacheManager.getInstance().putString("app_locale", language)
            val locale = Locale(language)
            Locale.setDefault(locale)
            // Both the given context's resources and the application's resources are updated. This
            // way the setting reaches the screen passed in and also strings loaded through the
            // application context.
            for (res in listOf(context.resources, context.applicationContext.resources)) {
                val config = res.configuration
                config.setLocale(locale)
                res.updateConfiguration(config, res.displayMetrics)
            }
        }
    }
}
