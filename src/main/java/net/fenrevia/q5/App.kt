package net.fenrevia.q5

import android.content.Context
import java.util.Locale
import net.fenrevia.libroot.b.ApiClient
import net.fenrevia.libroot.base.BaseApplication
import net.fenrevia.libroot.util.CacheManager

class App : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        //服务器地址：系统属性 q5.server.url 优先，否则取 R.string.server_url
        ApiClient.saveUrl(System.getProperty("q5.server.url") ?: getString(R.string.server_url))
        setLocale(this, getLocale(this))
    }

    companion object {

        /** 当前语言：保存的设置，否则系统语言 */
        @JvmStatic
        fun getLocale(context: Context): String {
            val saved = CacheManager.getInstance().getString("app_locale")
            return if (saved.isNullOrEmpty()) Locale.getDefault().language else saved
        }

        /** 切换语言（zh / en）并保存，下次启动仍然有效 */
        @JvmStatic
        fun setLocale(context: Context, language: String) {
            CacheManager.getInstance().putString("app_locale", language)
            val locale = Locale(language)
            Locale.setDefault(locale)
            for (res in listOf(context.resources, context.applicationContext.resources)) {
                val config = res.configuration
                config.setLocale(locale)
                res.updateConfiguration(config, res.displayMetrics)
            }
        }
    }
}
