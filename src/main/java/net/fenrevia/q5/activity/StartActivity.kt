/*
 * Launch screen that signs in silently with cached credentials. init finishes the activity when
 * the app is already running. bindViewModel reads the cached name, password and company, and sends
 * the user to login if the name or password is empty. Otherwise it submits a login with the
 * password Base64 encoded. The observers then decide where to go: a null result or an error
 * message opens login, a result stores the token, avatar and user info, and the status signal
 * opens the main screen.
 */
package net.fenrevia.q5.activity

import android.content.Intent
import android.text.TextUtils
import android.util.Base64
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.launcher.ARouter
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.model.pram.BnRqstLogin
import net.fenrevia.q5.viewmodel.LoginViewModel
import net.fenrevia.q5.R

class StartActivity : ViewModelActivity<LoginViewModel>() {
    override fun getLayoutId(): Int = R.layout.activity_start

    override fun init() {
        setTheme(R.style.AppTheme)
        var intent = intent
        // A launch brought to the front of an existing task ends here, before any login work runs.
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
            return
        }
        // A launcher MAIN intent on an activity that is not the task root joins a task that is
        // already running, so finishing returns the user to it.
        if (!isTaskRoot && getIntent() != null) {
            val mainIntent = getIntent()
            val action = mainIntent.action
            if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                finish()
                return
            }
        }
    }

    override fun initTitle(view: TextView?) {
        viewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
    }

    override fun bindViewModel() {
        super.bindViewModel()
        val userName: String? = CacheManager.getInstance().getCache("userName")
        val userPwd: String? = CacheManager.getInstance().getCache("userPwd")
        val userCompany: String? = CacheManager.getInstance().getCache("userCom")
        // If either value is empty, no request is sent and the user goes straight to login.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userPwd)) {
            ARouter.getInstance().build("/zmrj/LoginActivity").navigation()
            finish()
        } else {
            val pram = BnRqstLogin()//请求实体
            pram.company = userCompany!!//公司
            pram.userNo = userName!!
            pram.passwd = encodePassword(userPwd!!)
            viewModel.login(pram)//用户登录
        }
        viewModel.loginResult.observe(this, Observer {
            if (it == null) {
                ARouter.getInstance().build("/zmrj/LoginActivity").navigation()
                finish()
            } else {
                ApiClient.saveToken(it.token)
                CacheManager.getInstance().putCache("avatar", it.avatar)
                // The plain cached password, not the encoded one, is stored on the user info.
                it.userInfo.userPassWord = userPwd
                ApiClient.saveInfoUser(it.userInfo)
            }
        })
        viewModel.errorMessage.observe(this, Observer<String> {
            ViewUtils.showToast(it)
            ARouter.getInstance().build("/zmrj/LoginActivity").navigation()//验证失败
            finish()
        })
        // Any status value opens the main screen; the value itself is not read.
        viewModel.status.observe(this, Observer<String> {
            ARouter.getInstance().build("/zmrj/MainActivity").navigation()
            finish()
        })
    }

    /**
     * Base64 编码密码
     */
    fun encodePassword(password: String): String {
        // Base64.DEFAULT breaks lines every 76 characters and ends with a newline. trim drops only
        // the leading and trailing whitespace, so for "abc" the result is "YWJj", while long
        // passwords keep their inner line breaks.
        val x = Base64.encodeToString(password.toByteArray(), Base64.DEFAULT)
        return x.trim()
    }
}
