/*
 * Runs the login screen: it fills the company, user name and password fields from values saved in
 * CacheManager, makes the user accept the privacy terms, checks the fields and passes a
 * BnRqstLogin to LoginViewModel. Control reaches attemptLogin either from the commit button or
 * from the privacy dialog's accept result. attemptLogin strips spaces, stops on an empty field and
 * Base64-encodes the password before calling viewModel.login. The view model replies through three
 * LiveData: loginResult saves the token, avatar, user info and entered fields, errorMessage
 * becomes a toast, and status opens the main screen. The agreed and defaultCompany fields are
 * shared by the click handlers, the dialog callbacks and attemptLogin.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.jakewharton.rxbinding2.view.RxView
import java.util.concurrent.TimeUnit
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.libroot.ui.view.ViewClearEditText
import net.fenrevia.q5.R
import net.fenrevia.q5.dialog.PrivacyDialog
import net.fenrevia.q5.dialog.ResultListener
import net.fenrevia.q5.viewmodel.LoginViewModel
import net.fenrevia.q5.model.pram.BnRqstLogin

/**
 * ARouter registers this path so other screens can open the activity by route string instead of by
 * class.
 */
@Route(path = "/zmrj/LoginActivity")
class LoginActivity : ViewModelActivity<LoginViewModel>() {

    /**
     * Stateless singleton used as the click callback for the forgot-password text; each call
     * builds a fresh route to the change-password screen.
     */
    object ChangePwdNavigator : Callback {
        override fun call() {
            ARouter.getInstance().build("/zmrj/ChangePwdActivity").navigation()
        }
    }


    /**
     * Singleton callback that opens the About screen by route; it is called only from the tvAbout
     * click handler, and only when no link span was hit.
     */
    object AboutNavigator : Callback {
        override fun call() {
            ARouter.getInstance().build("/zmrj/AboutActivity").navigation()
        }
    }

    /**
     * Shared observer that shows each error string from the view model as a toast, null included,
     * since ViewUtils.showToast receives the value unchanged.
     */
    object ToastObserver : Observer<String> {
        override fun onChanged(text: String?) {
            ViewUtils.showToast(text)
        }
    }

    /**
     * Whether the privacy terms are accepted; it starts false on every creation and is never read
     * from the cache, so it gates the login button until the checkbox or dialog sets it.
     */
    var agreed = false
    /**
     * Read from the cache key "isFrist" (default true); that key is set to false only after the
     * status observer fires, so the privacy dialog appears on each launch until one login
     * succeeds.
     */
    private var firstLaunch = true
    /**
     * True means the fixed company value 10000 is sent and the company row is hidden; false means
     * the user-entered company is used. It is loaded from "logoInType" and written back there
     * after a successful login.
     */
    var defaultCompany = true


    /**
     * supportRequestWindowFeature only takes effect before the content view is set, so the window
     * setup runs here, where the layout id is requested, rather than in bindViewModel.
     */
    override fun getLayoutId(): Int {
        //去除标题栏
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        //刘海屏全屏显示FLAG
        val lp = window.attributes
        // layoutInDisplayCutoutMode exists only from API 28, so older devices keep the default
        // cutout behaviour and only get the fullscreen flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        window.attributes = lp
        return R.layout.activity_login
    }

    override fun initTitle(tvTitle: TextView?) {
        tvTitle?.text = getString(R.string.tv_login)
        // bindViewModel reads viewModel for its observers, so it depends on this assignment having
        // happened first.
        viewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
    }

    @SuppressLint("CheckResult", "SetTextI18n")
    override fun bindViewModel() {
        super.bindViewModel()
        // Both flags must be loaded before the dialog and tab setup below, because those branches
        // read them.
        firstLaunch = CacheManager.getInstance().getBoolean("isFrist", true)
        defaultCompany = CacheManager.getInstance().getBoolean("logoInType", true)
        //如果首次登录，则监测隐私政策，并给予弹窗
        if (firstLaunch) {
            // On accept the checkbox is ticked and attemptLogin runs at once with the cached
            // fields; if any field is empty it only shows a toast. On decline the box is unticked.
            // In both cases the dialog is dismissed.
            val privacyDialog = PrivacyDialog(this, object : ResultListener {
                override fun onResult(dialogPlate: PrivacyDialog, args: Boolean) {
                    agreed = args
                    if (agreed) {
                        findViewById<ImageView>(R.id.ck_Ag).setImageDrawable(resources.getDrawable(R.drawable.btn_checkbox_checked))
                        attemptLogin()
                    } else {
                        findViewById<ImageView>(R.id.ck_Ag).setImageDrawable(resources.getDrawable(R.drawable.btn_checkbox_unchecked))
                    }

                    dialogPlate.dismiss()
                }
            })
            privacyDialog.show()
        }

        //初始化时，如果保存的是默认的，则选择默认的，企业名称默认为10000.如果保存的是自定义企业便选中自定义选项，并获取之前保存的企业名设置进去
        if (defaultCompany) {
            defaultCompany = true
            // Same view state as the btTab1 handler below: the tab background, hidden company row,
            // company text 10000 and white text on the active tab.
            findViewById<LinearLayout>(R.id.ly_tab).background = resources.getDrawable(R.drawable.btn_changeon)
            findViewById<LinearLayout>(R.id.ly_com).visibility = View.GONE
            findViewById<ViewClearEditText>(R.id.etLoginCom).setText("10000")
            findViewById<TextView>(R.id.btTab1).setTextColor(resources.getColor(R.color.white))
            findViewById<TextView>(R.id.btTab2).setTextColor(resources.getColor(R.color.black))
        } else {
            defaultCompany = false
            findViewById<LinearLayout>(R.id.ly_tab).background = resources.getDrawable(R.drawable.btn_changeon2)
            findViewById<LinearLayout>(R.id.ly_com).visibility = View.VISIBLE
            val companyStr = CacheManager.getInstance().getString("userCom")
            findViewById<ViewClearEditText>(R.id.etLoginCom).setText(companyStr)
            findViewById<TextView>(R.id.btTab1).setTextColor(resources.getColor(R.color.black))
            findViewById<TextView>(R.id.btTab2).setTextColor(resources.getColor(R.color.white))
        }

        //单击默认选项
        ViewUtils.setOnClick(findViewById(R.id.btTab1), object : Callback {
            // Switching tabs only changes defaultCompany and the views; attemptLogin reads
            // defaultCompany later to choose between 10000 and the typed company.
            override fun call() {
                defaultCompany = true
                findViewById<LinearLayout>(R.id.ly_tab).background = resources.getDrawable(R.drawable.btn_changeon)
                findViewById<LinearLayout>(R.id.ly_com).visibility = View.GONE
                findViewById<ViewClearEditText>(R.id.etLoginCom).setText("10000")
                findViewById<TextView>(R.id.btTab1).setTextColor(resources.getColor(R.color.white))
                findViewById<TextView>(R.id.btTab2).setTextColor(resources.getColor(R.color.black))
            }
        })
        //单击自定义选项
        ViewUtils.setOnClick(findViewById(R.id.btTab2), object : Callback {
            override fun call() {
                defaultCompany = false
                findViewById<LinearLayout>(R.id.ly_tab).background = resources.getDrawable(R.drawable.btn_changeon2)
                findViewById<LinearLayout>(R.id.ly_com).visibility = View.VISIBLE
                // Choosing the custom tab always reloads the company saved in the cache, so text
                // typed before switching to the default tab is lost.
                val companyStr = CacheManager.getInstance().getString("userCom")
                findViewById<ViewClearEditText>(R.id.etLoginCom).setText(companyStr)
                findViewById<TextView>(R.id.btTab1).setTextColor(resources.getColor(R.color.black))
                findViewById<TextView>(R.id.btTab2).setTextColor(resources.getColor(R.color.white))
            }
        })


        doNothing()
        //关于单击文本
        val textViewPrivacy2 = SpannableString("我已阅读并同意跨境Q5用户服务协议、")
        // Each agreement link gets a ClickableSpan that opens its own detail activity and a blue
        // ForegroundColorSpan over the same range.
        val clickableSpanAbout = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(this@LoginActivity, AboutActivityDetail::class.java)
                startActivity(intent)
            }
        }
        val foregroundColorSpanAbout = ForegroundColorSpan(Color.BLUE) // 着色
        // Offsets 11 to 17 (end exclusive) cover the six characters 用户服务协议 in this string;
        // changing the text means recounting these indices.
        textViewPrivacy2.setSpan(clickableSpanAbout, 11, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textViewPrivacy2.setSpan(foregroundColorSpanAbout, 11, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        //隐私政策单击文本
        val textViewPrivacyYSZM = SpannableString("隐私政策")
        val clickableSpanAboutYSZM = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(this@LoginActivity, AboutActivityYSZM::class.java)
                startActivity(intent)
            }
        }
        val foregroundColorSpanAboutYSZM = ForegroundColorSpan(Color.BLUE) // 着色
        // 0 to 4 spans all four characters of 隐私政策, so the whole word is the link.
        textViewPrivacyYSZM.setSpan(clickableSpanAboutYSZM, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textViewPrivacyYSZM.setSpan(foregroundColorSpanAboutYSZM, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        //第三方隐私政策单击文本
        val textViewPrivacyYSZMDetailThird = SpannableString("第三方隐私政策")
        val clickableSpanAboutYSZMDetailThird = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(this@LoginActivity, AboutActivityDetailThird::class.java)
                startActivity(intent)
            }
        }
        val foregroundColorSpanAboutYSZMDetailThird = ForegroundColorSpan(Color.BLUE) // 着色
        // Using length keeps the range correct if this text changes, unlike the fixed offsets
        // above.
        textViewPrivacyYSZMDetailThird.setSpan(clickableSpanAboutYSZMDetailThird, 0, textViewPrivacyYSZMDetailThird.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textViewPrivacyYSZMDetailThird.setSpan(foregroundColorSpanAboutYSZMDetailThird, 0, textViewPrivacyYSZMDetailThird.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)


        // SpannableStringBuilder.append keeps each part's spans, so the three links survive in one
        // TextView text.
        val carrier = SpannableStringBuilder()
        carrier.append(textViewPrivacy2)
        carrier.append(textViewPrivacyYSZM)
        carrier.append(textViewPrivacyYSZMDetailThird)
        findViewById<TextView>(R.id.tvAbout).let {
            it.text = carrier
            it.movementMethod = LinkMovementMethod.getInstance() // 必须跟上否则点击无效
        }


        //输入框焦点
        ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etLoginCom))

        // Sets the company text a second time, now with the cursor placed at the end for the
        // custom case.
        if (!defaultCompany){
            val companyStr = CacheManager.getInstance().getString("userCom")
            findViewById<ViewClearEditText>(R.id.etLoginCom).setText(companyStr)
            findViewById<ViewClearEditText>(R.id.etLoginCom).setSelection(companyStr.length)
        }else{
            findViewById<ViewClearEditText>(R.id.etLoginCom).setText("10000")
        }
        //获取缓存的数据并赋值
        val userNameStr = CacheManager.getInstance().getString("userName")
        // The password is restored from the cache in the form saved by the loginResult observer,
        // with all spaces removed.
        val userPwdStr = CacheManager.getInstance().getString("userPwd")
        findViewById<ViewClearEditText>(R.id.etLoginUser).setText(userNameStr)
        findViewById<ViewClearEditText>(R.id.etLoginUser).setSelection(userNameStr.length)
        findViewById<ViewClearEditText>(R.id.etLoginPass).setText(userPwdStr)
        findViewById<ViewClearEditText>(R.id.etLoginPass).setSelection(userPwdStr.length)


        val passwordEditText = findViewById<ViewClearEditText>(R.id.etLoginPass)
        // Shown masked by default; the eye icon below swaps this only while it is held down.
        passwordEditText.transformationMethod = PasswordTransformationMethod.getInstance()
        passwordEditText.setSelection(passwordEditText.length()) //设置光标在编辑框末尾

        // Fills the login_info format string with the app version name.
        findViewById<TextView>(R.id.tvinfo).text = String.format(getString(R.string.login_info), ViewUtils.getVersionName())

        //进入关于界面
        ViewUtils.setOnClick(findViewById<TextView>(R.id.tvAbout), object : Callback {
            // tvAbout carries both link spans and this whole-view click.
            override fun call() {
                val tvAbout = findViewById<TextView>(R.id.tvAbout)
                // LinkMovementMethod selects a link's range when it is pressed, so a tap on a span
                // leaves the selection non-empty and skips this navigation; only taps on plain
                // text open About.
                if (tvAbout.selectionStart == tvAbout.selectionEnd) {
                    AboutNavigator.call()
                }
            }
        })
        //前往修改密码界面
        ViewUtils.setOnClick(findViewById<TextView>(R.id.tvForgot), ChangePwdNavigator)


        //切换密码显示
        RxView.touches(findViewById<ImageView>(R.id.ivLoginShowHide)).subscribe {
            // Shows the password only while the icon is held: ACTION_DOWN unmasks it and ACTION_UP
            // masks it again.
            if (it.action == MotionEvent.ACTION_DOWN) { // 按住
                findViewById<ImageView>(R.id.ivLoginShowHide).setBackgroundResource(R.drawable.button_iv_eye_open)
                findViewById<ViewClearEditText>(R.id.etLoginPass).transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                // Puts the cursor back at the end of the password after the transformation method
                // changes.
                findViewById<ViewClearEditText>(R.id.etLoginPass).setSelection(findViewById<ViewClearEditText>(R.id.etLoginPass).length())
            } else if (it.action == MotionEvent.ACTION_UP) { // 松开
                findViewById<ImageView>(R.id.ivLoginShowHide).setBackgroundResource(R.drawable.button_iv_eye_close)
                findViewById<ViewClearEditText>(R.id.etLoginPass).transformationMethod =
                        PasswordTransformationMethod.getInstance()
                findViewById<ViewClearEditText>(R.id.etLoginPass).setSelection(findViewById<ViewClearEditText>(R.id.etLoginPass).length())
            }
        }

        //改变协议同意状态
        ViewUtils.setOnClick(findViewById<ImageView>(R.id.ck_Ag), object : Callback {
            override fun call() {
                // Flips the flag and updates the checkbox image; no login is triggered from here.
                agreed = if (agreed) {
                    false
                } else {
                    true
                }
                if (agreed) {
                    findViewById<ImageView>(R.id.ck_Ag).setImageDrawable(resources.getDrawable(R.drawable.btn_checkbox_checked))
                } else {
                    findViewById<ImageView>(R.id.ck_Ag).setImageDrawable(resources.getDrawable(R.drawable.btn_checkbox_unchecked))
                }
            }
        })

        //点击登录按钮，验证协议是否同意，验证输入项是否为空
        RxView.clicks(findViewById<Button>(R.id.btLoginCommit)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            // throttleFirst drops further clicks within one second, so repeated taps send at most
            // one request per second. Without agreement the same dialog as on first launch is
            // shown, and accepting it logs in right away.
            if (!agreed) {
                val privacyDialog = PrivacyDialog(this, object : ResultListener {
                    override fun onResult(dialogPlate: PrivacyDialog, args: Boolean) {
                        agreed = args
                        if (agreed) {
                            findViewById<ImageView>(R.id.ck_Ag).setImageDrawable(resources.getDrawable(R.drawable.btn_checkbox_checked))
                            attemptLogin()
                        } else {
                            findViewById<ImageView>(R.id.ck_Ag).setImageDrawable(resources.getDrawable(R.drawable.btn_checkbox_unchecked))
                        }

                        dialogPlate.dismiss()
                    }
                })
                privacyDialog.show()
            } else {
                attemptLogin()
            }
        }


        // Called with the login reply; a null value is ignored by the safe call, so nothing is
        // saved.
        viewModel.loginResult.observe(this) {
            it?.run {
                // Token and avatar are stored before the user info, which gets the typed password
                // added to it.
                ApiClient.saveToken(token)
                CacheManager.getInstance().putString("avatar", avatar)

                userInfo.apply {
                    // This copy is only trimmed at the ends, while the cached userPwd below has
                    // every space removed.
                    userPassWord = findViewById<ViewClearEditText>(R.id.etLoginPass).text.toString().trim()
                }
                //保存用户信息
                ApiClient.saveInfoUser(userInfo)

                //把登录的信息保存到本地缓存
                //是否自定义企业，是否切换至自定义
                CacheManager.getInstance().putBoolean("logoInType", defaultCompany)
                //企业名称，用户名，密码
                val companyStr = findViewById<ViewClearEditText>(R.id.etLoginCom).text?.toString()?.replace(" ", "")
                // These saved values are what bindViewModel restores on the next launch; the
                // company saved is 10000 when the default tab was active.
                CacheManager.getInstance().putString("userCom", companyStr)
                val userNameStr = findViewById<ViewClearEditText>(R.id.etLoginUser).text?.toString()?.replace(" ", "")
                CacheManager.getInstance().putString("userName", userNameStr)
                val userPwdStr = findViewById<ViewClearEditText>(R.id.etLoginPass).text?.toString()?.replace(" ", "")
                CacheManager.getInstance().putString("userPwd", userPwdStr)
            }
        }
        //拿到错误消息，提示
        viewModel.errorMessage.observe(this, ToastObserver)
        // Any status change counts as success here: it opens the main screen, closes this one and
        // records that first launch is over so the privacy dialog stops appearing.
        viewModel.status.observe(this, object : Observer<String> {
            override fun onChanged(text: String?) {
                ARouter.getInstance().build("/zmrj/MainActivity").navigation()
                finish()
                CacheManager.getInstance().putBoolean("isFrist", false)
            }
        })

    }

    /**
     * Checks company, user name and password in that order and stops at the first empty one with a
     * toast and focus on that field. For example, " a b " becomes "ab", while "   " becomes "" and
     * is rejected.
     */
    fun attemptLogin() {

        // The return inside apply exits attemptLogin itself, as apply is inline. A null or empty
        // value always returns, so the non-null assertions below cannot see null.
        val com: String? = if (!defaultCompany) {
            (findViewById<ViewClearEditText>(R.id.etLoginCom)).text?.toString()?.replace(" ", "").apply {
                if (TextUtils.isEmpty(this)) {
                    ViewUtils.showToast(R.string.message_empty_tip)
                    ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etLoginCom))
                    findViewById<ViewClearEditText>(R.id.etLoginCom).setSelection(findViewById<ViewClearEditText>(R.id.etLoginCom).length())
                    return
                }
            }
        } else {
            "10000"
        }
        val userName = (findViewById<ViewClearEditText>(R.id.etLoginUser)).text?.toString()?.replace(" ", "").apply {
            if (TextUtils.isEmpty(this)) {
                ViewUtils.showToast(R.string.message_empty_user)
                ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etLoginUser))
                findViewById<ViewClearEditText>(R.id.etLoginUser).setSelection(findViewById<ViewClearEditText>(R.id.etLoginUser).length())
                return
            }
        }
        val userPwd = findViewById<ViewClearEditText>(R.id.etLoginPass).text?.toString()?.replace(" ", "").apply {
            if (TextUtils.isEmpty(this)) {
                ViewUtils.showToast(R.string.message_empty_pass)
                ViewUtils.requestEditFocus(findViewById<ViewClearEditText>(R.id.etLoginPass))
                findViewById<ViewClearEditText>(R.id.etLoginPass).setSelection(findViewById<ViewClearEditText>(R.id.etLoginPass).length())
                return
            }
        }


        val request = BnRqstLogin()
        // Company is either 10000 or the typed value with spaces removed; user name and password
        // are stripped the same way.
        request.company = com!!
        request.userNo = userName!!
        // Only the password is encoded; company and user name go in as plain text.
        request.passwd = encodePassword(userPwd!!)

        viewModel.login(request)
    }

    //密码Base64编码
    fun encodePassword(password: String): String {
        // toByteArray uses UTF-8. Base64.DEFAULT wraps lines and ends with a newline, e.g. "abc"
        // gives "YWJj\n".
        val passWordBase64 = Base64.encodeToString(password.toByteArray(), Base64.DEFAULT)
        // trim removes the trailing newline, so "YWJj\n" is sent as "YWJj"; breaks inside a long
        // result are kept.
        return passWordBase64.trim()
    }

    private fun doNothing() {}

}
