/*
 * Resets a password from a phone number, a code sent to that phone and a new password, with
 * PasswordResetViewModel doing both requests. bindViewModel reads viewModel, which initTitle
 * assigns, so initTitle must run first. Sending a code checks the phone, starts a 60-second
 * SendCodeTimer that locks the button, then asks the view model to send. Committing checks the
 * fields, shows a loading state and passes the Base64-encoded password; a reset result closes the
 * screen, and errorMsg is shown in a dialog.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.content.Context
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Base64
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import kotlinx.android.synthetic.main.activity_change_pwd.*
import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.viewmodel.PasswordResetViewModel

@Route(path = "/zmrj/ChangePwdActivity")
class ChangePwdActivity : ViewModelActivity<PasswordResetViewModel>() {

    /**
     * Set in bindViewModel before the timer and the click handler use it.
     */
    private var sendCodeButton: Button? = null

    override fun getLayoutId(): Int = R.layout.activity_change_pwd

    override fun initTitle(tvTitle: TextView?) {
        tvTitle?.text = getString(R.string.reset_password)
        ARouter.getInstance().inject(this)
        viewModel = ViewModelProviders.of(this).get(PasswordResetViewModel::class.java)
        ViewUtils.showSoftInput(etPhone)
    }

    @SuppressLint("SetTextI18n", "NotifyDataSetChanged", "CheckResult")
    override fun bindViewModel() {
        super.bindViewModel()
        sendCodeButton = findViewById(R.id.btnCode)
        ViewUtils.setOnClick(
            btCommit,
            object : Callback {
                override fun call() {
                    resetPassword()
                }
            },
        )

        // Created once for 60000 ms with 1000 ms ticks and reused for every send, so the button
        // counts down roughly once per second.
        val countTimer = SendCodeTimer(sendCodeButton!!, this, 60000, 1000)
        ViewUtils.setOnClick(
            sendCodeButton!!,
            object : Callback {
                override fun call() {
                    // Checks run on the trimmed text, empty first and then exactly 11 characters;
                    // a 10-digit entry shows phone_error and starts neither the timer nor the
                    // request.
                    if (etPhone.text.toString().trim() == "") {
                        ViewUtils.showToast(getString(R.string.input_phone))
                        return
                    }
                    if (etPhone.text.toString().trim().length != 11) {
                        ViewUtils.showToast(getString(R.string.phone_error))
                        return
                    }
                    // The timer starts before the request, so the button stays locked even if the
                    // send later fails.
                    countTimer.start()
                    val phone = etPhone.text.toString().trim()
                    viewModel.sendPhoneCode(phone)
                }
            },
        )

        // The payload string is ignored; any emitted value is shown as a successful send.
        viewModel.phoneCodeResult.observe(
            this,
            object : Observer<String> {
                override fun onChanged(t: String?) {
                    ViewUtils.showToast(getString(R.string.phone_code_send_success))
                }
            },
        )

        viewModel.resetResult.observe(
            this,
            object : Observer<String> {
                override fun onChanged(t: String?) {
                    ViewUtils.showToast(getString(R.string.reset_success))
                    finish()
                }
            },
        )

        viewModel.errorMsg.observe(
            this,
            object : Observer<String> {
                override fun onChanged(t: String?) {
                    showDialog(t)
                }
            },
        )
    }

    private fun resetPassword() {
        // Checks phone, new password and code in that order and stops at the first empty one with
        // its own toast.
        if (TextUtils.isEmpty(etPhone.text.toString())) {
            ViewUtils.showToast(getString(R.string.input_phone))
            return
        }

        if (TextUtils.isEmpty(etNewPwd.text.toString())) {
            ViewUtils.showToast(getString(R.string.place_new_password))
            return
        }

        if (TextUtils.isEmpty(etMes.text.toString())) {
            ViewUtils.showToast(getString(R.string.input_mes))
            return
        }
        showLoading(getString(R.string.resetting))
        val phone = etPhone.text.toString().trim()
        val mes = etMes.text.toString().trim()
        var password = etNewPwd.text.toString().trim()
        // Only the password is encoded; phone and code are sent as typed, minus surrounding
        // spaces.
        password = encodeBase64(password)
        viewModel.resetPassword(phone, mes, password)
    }

    /**
     * Returns the UTF-8 bytes in Base64, e.g. "abc" becomes "YWJj"; Base64.DEFAULT appends a line
     * break, which trim removes, and empty input returns an empty string.
     */
    fun encodeBase64(str: String): String {
        if (TextUtils.isEmpty(str)) {
            return ""
        }
        return Base64.encodeToString(str.toByteArray(Charsets.UTF_8), Base64.DEFAULT).trim()
    }

    /**
     * Shows the remaining seconds on the send-code button and keeps it unclickable while counting,
     * then restores its text, background, colour and clickability when time runs out.
     */
    private class SendCodeTimer(
        private val bt: Button,
        private val context: Context,
        millisInFuture: Long,
        countDownInterval: Long,
    ) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            bt.text = context.getString(R.string.send_code_again)
            bt.isClickable = true
            bt.setBackgroundDrawable(context.resources.getDrawable(R.drawable.send_code_button_shap))
            bt.setTextColor(context.resources.getColor(com.tencent.qcloud.tuicore.R.color.white))
        }

        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            bt.isClickable = false
            // Whole seconds left, so 59000 ms shows 59 followed by the count tip text.
            bt.text = (millisUntilFinished / 1000).toString() + context.getString(R.string.send_code_count_tip)
            bt.setBackgroundDrawable(context.getDrawable(R.drawable.unclickable_button_shap))
            bt.setTextColor(context.resources.getColor(R.color.textColorPrimaryDark_60))
        }
    }

}
