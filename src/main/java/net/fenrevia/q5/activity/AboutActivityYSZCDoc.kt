/*
 * Shows the privacy protection guide by loading a remote page into the layout's WebView, after
 * setting the title and injecting ARouter fields.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import net.fenrevia.libroot.base.DisposableActivity
import net.fenrevia.q5.R

@Route(path = "/zmrj/AboutActivityYSZCDoc")
class AboutActivityYSZCDoc : DisposableActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_about_yszc_doc
    }

    override fun initTitle(tvTitle: TextView?) {
        tvTitle?.text = "跨境Q5隐私保护指引"
        ARouter.getInstance().inject(this)
    }

    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    override fun bindViewModel() {
        val webSettings = findViewById<WebView>(R.id.webView).settings
        // JavaScript is enabled so that the remote page's scripts can run.
        webSettings.javaScriptEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        findViewById<WebView>(R.id.webView).webViewClient = WebViewClient()
        findViewById<WebView>(R.id.webView).loadUrl("https://www.privacy-guide.example/item_28060076_3915889.html")
    }
}
