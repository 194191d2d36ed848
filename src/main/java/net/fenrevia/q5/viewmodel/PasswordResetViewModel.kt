/*
 * Runs a forgotten-password flow in two POST requests: sendPhoneCode requests a code for a phone
 * number, and resetPassword sends that phone, the received code and the new password. Both carry
 * the same systemCode and are reduced to BnHttpRspsBase by RxTransformers.toBaseResponse. The
 * callbacks mark success with "OK" in phoneCodeResult or resetResult. Any server message goes into
 * the shared errorMsg, so errorMsg alone does not tell which step failed.
 */
package net.fenrevia.q5.viewmodel

import androidx.lifecycle.MutableLiveData
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.libroot.model.BnHttpRspsBase

/**
 * 密码重置ViewModel
 */
class PasswordResetViewModel : BaseViewModel<LoadingView>() {

    val phoneCodeResult = MutableLiveData<String>()
    val resetResult = MutableLiveData<String>()
    val errorMsg = MutableLiveData<String>()

    fun sendPhoneCode(phone: String) {
        val params = HashMap<String, Any>()
        params["phone"] = phone
        // resetPassword sends the same literal, so a change here needs the same change there.
        params["systemCode"] = "MMS.APP.T"
        val call = ApiClient.getInstance().postJson("/usr/user/passwd/forgot/phonecode", params)
        if (call != null) {
            val observable = call
                .compose(RxTransformers.ioToMain())
                .compose(RxTransformers.toBaseResponse())
            val callback = PhoneCodeCallback(view, this)
            observable.subscribeWith(callback)
            addDisposable(callback)
        }

    }

    fun resetPassword(phone: String, smsCode: String, newPassword: String) {
        val params = HashMap<String, Any>()
        params["phone"] = phone
        params["smsCode"] = smsCode
        // The new password goes into the JSON body exactly as passed in; no length or format check
        // happens in this class.
        params["newPassword"] = newPassword
        params["systemCode"] = "MMS.APP.T"
        val call = ApiClient.getInstance().postJson("/usr/user/passwd/forgot", params)
        if (call != null) {
            val observable = call
                .compose(RxTransformers.ioToMain())
                .compose(RxTransformers.toBaseResponse())
            val callback = ResetPasswordCallback(view, this)
            observable.subscribeWith(callback)
            addDisposable(callback)
        }
    }

    /**
     * 重置密码成功回调
     */
    private class ResetPasswordCallback(
        view: LoadingView,
        private val viewModel: PasswordResetViewModel
    ) : BaseObserver<BnHttpRspsBase<String>>(view) {
        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
            // A code other than "0" is a rejection: strMsg goes to errorMsg and resetResult keeps
            // its previous value.
            if (bnRsps.intCode == "0") {
                viewModel.resetResult.setValue("OK")
            } else {
                viewModel.errorMsg.setValue(bnRsps.strMsg)
            }
        }
    }

    /**
     * 验证码发送回调
     */
    private class PhoneCodeCallback(
        view: LoadingView,
        private val viewModel: PasswordResetViewModel
    ) : BaseObserver<BnHttpRspsBase<String>>(view) {
        override fun onSuccess(bnRsps: BnHttpRspsBase<String>) {
            if (bnRsps.intCode == "0") {
                // setValue notifies observers on every call, so requesting a second code posts
                // "OK" again.
                viewModel.phoneCodeResult.setValue("OK")
            } else {
                viewModel.errorMsg.setValue(bnRsps.strMsg)
            }
        }
    }

}
