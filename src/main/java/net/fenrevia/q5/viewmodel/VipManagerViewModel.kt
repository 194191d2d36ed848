/*
 * Backs a member management screen with a set of independent requests. Each one builds a params
 * map, is composed with RxTransformers.ioToMain plus either parseObject or toBaseResponse, and is
 * subscribed by a private BaseObserver whose onSuccess writes into a LiveData field. Results from
 * parseObject are published as they arrive. Base responses are checked for the code "0" first, and
 * for user and membership info their string body is then parsed with fastjson. bindMembership and
 * resetPassword both report failures through loginErrorMsg, and every subscription is passed to
 * addDisposable.
 */
package net.fenrevia.q5.viewmodel

import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSON
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.BaseViewModel
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.libroot.model.BnHttpRspsBase
import net.fenrevia.q5.model.resp.BnVipManAccTotal
import net.fenrevia.q5.model.resp.BnVipManagerDetail
import java.util.HashMap

/**
 *描述：会员管理 viewmodel
 */
class VipManagerViewModel: BaseViewModel<LoadingView>() {
    val memberDetail: MutableLiveData<BnVipManagerDetail> = MutableLiveData()
    val userDetail: MutableLiveData<BnVipManagerDetail> = MutableLiveData()
    /**
     * Receives an empty string as a signal when user info succeeds but its body is null or empty.
     */
    val detailEmptyMsg: MutableLiveData<String> = MutableLiveData()
    val membershipDetail: MutableLiveData<BnVipManagerDetail> = MutableLiveData()
    /**
     * Carries the same empty-string signal as detailEmptyMsg, but for membership info.
     */
    val membershipEmptyMsg: MutableLiveData<String> = MutableLiveData()
    val companyDetail: MutableLiveData<BnVipManagerDetail> = MutableLiveData()
    val accTotal: MutableLiveData<BnVipManAccTotal> = MutableLiveData()
    /**
     * Carries objBody from a successful reset, which can be null because the body type is String?.
     */
    val resetPwdResult: MutableLiveData<String> = MutableLiveData()
    val membershipLoginResult: MutableLiveData<String> = MutableLiveData()
    /**
     * Written by both MembershipLoginCallback and ResetPwdCallback on a non-"0" code, so an
     * observer cannot tell from this field which call failed.
     */
    val loginErrorMsg: MutableLiveData<String> = MutableLiveData()


    fun loadRoleList() {
        val paramsMap = HashMap<String, Any>()
        // systemLevel is always "C"; the response is parsed as BnVipManAccTotal and ends up in
        // accTotal.
        paramsMap["systemLevel"] = "C"
        val requestObx = ApiClient.getInstance().getJson("/org/role/list", paramsMap)
        // If getJson returns null, no request is subscribed and accTotal is left as it was.
        requestObx?.let {
            it.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseObject(BnVipManAccTotal::class.java))
                .subscribeWith(AccTotalCallback(view, this))
                . run {
                    addDisposable(this)
                }
        }
    }

    private class AccTotalCallback(loadingView: LoadingView, private val viewModel: VipManagerViewModel):BaseObserver<BnVipManAccTotal>(loadingView){
        override fun onSuccess(bnRsps: BnVipManAccTotal) {
            // Every successful parse is published straight into accTotal, with no emptiness check.
            viewModel.accTotal.value = bnRsps
        }

    }

    /**
     * 用户启用
     */
    fun bindMembership(loginAccount: String, loginPhone: String, loginEmail: String,
                           membershipId: Long, membershipLoginNo: String, membershipLoginName: String) {
        val paramsMap = HashMap<String, Any>()
        paramsMap["loginAccount"] = loginAccount
        paramsMap["loginPhone"] = loginPhone
        paramsMap["loginEmail"] = loginEmail
        paramsMap["membershipId"] = membershipId
        paramsMap["membershipLoginNo"] = membershipLoginNo
        paramsMap["membershipLoginName"] = membershipLoginName
        // All six arguments are sent as given in the JSON POST body, and the result arrives
        // through MembershipLoginCallback.
        val requestObx = ApiClient.getInstance().postJson("/mms/member/user/membership", paramsMap)
        requestObx?.let {
            it.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.toBaseResponse())
                .subscribeWith(MembershipLoginCallback(view, this))
                .run { addDisposable(this) }
        }
    }

    private class MembershipLoginCallback(loadingView: LoadingView, private val viewModel: VipManagerViewModel):BaseObserver<BnHttpRspsBase<String?>>(loadingView){

        override fun onSuccess(bnRsps: BnHttpRspsBase<String?>) {
            // Only the exact string "0" counts as success, and then the body goes to
            // membershipLoginResult; any other code sends strMsg to the shared loginErrorMsg.
            if (bnRsps.intCode == "0") {
                viewModel.membershipLoginResult.value = bnRsps.objBody
            } else {
                viewModel.loginErrorMsg.value = bnRsps.strMsg
            }
        }

    }

    /**
     * 会员
     */
    fun loadMemberDetail(memberId: Long) {
        val paramsMap = HashMap<String, Any>()
        // The member id is appended to the path with no params, so 15 gives
        // "/mms/member/details/15".
        val requestObx = ApiClient.getInstance().getJson("/mms/member/details/"+memberId, paramsMap)
        requestObx?.let {
            it.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseObject(BnVipManagerDetail::class.java))
                .subscribeWith(MemberDetailCallback(view, this))
                . run {
                    addDisposable(this)
                }
        }
    }

    private class MemberDetailCallback(loadingView: LoadingView, private val viewModel: VipManagerViewModel):BaseObserver<BnVipManagerDetail>(loadingView){
        override fun onSuccess(bnRsps: BnVipManagerDetail) {
            viewModel.memberDetail.value = bnRsps
        }

    }

    /**
     * 用户
     */
    fun loadUserInfo(userId: Long) {
        val paramsMap = HashMap<String, Any>()
        // This call is kept as a raw base response instead of being parsed directly, so the
        // callback can tell an empty body apart from a filled one.
        val requestObx = ApiClient.getInstance().getJson("/usr/user/main/"+userId+"/info", paramsMap)
        requestObx?.let {
            it.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.toBaseResponse())
                .subscribeWith(UserInfoCallback(view, this))
                . run {
                    addDisposable(this)
                }
        }
    }

    private class UserInfoCallback(loadingView: LoadingView, private val viewModel: VipManagerViewModel):BaseObserver<BnHttpRspsBase<String?>>(loadingView){
        override fun onSuccess(bnRsps: BnHttpRspsBase<String?>) {
            // A code other than "0" publishes nothing at all, unlike the login and reset
            // callbacks, so the screen receives no error here.
            if (bnRsps.intCode == "0") {
                val objBody = bnRsps.objBody
                // isNullOrEmpty treats both null and "" as empty; only a non-empty body is parsed
                // into BnVipManagerDetail, and otherwise detailEmptyMsg fires.
                if (!objBody.isNullOrEmpty()) {
                    viewModel.userDetail.value = JSON.parseObject(objBody, BnVipManagerDetail::class.java)
                } else {
                    viewModel.detailEmptyMsg.value = ""
                }
            }
        }

    }

    /**
     * 职会员
     */
    fun loadMembershipInfo(membershipId: Long) {
        val paramsMap = HashMap<String, Any>()
        // Follows the same flow as loadUserInfo against the membership path, so 9 gives
        // "/usr/user/membership/9/info"; the result feeds membershipDetail or membershipEmptyMsg.
        val requestObx = ApiClient.getInstance().getJson("/usr/user/membership/"+membershipId+"/info", paramsMap)
        requestObx?.let {
            it.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.toBaseResponse())
                .subscribeWith(MembershipInfoCallback(view, this))
                . run {
                    addDisposable(this)
                }
        }
    }

    private class MembershipInfoCallback(loadingView: LoadingView, private val viewModel: VipManagerViewModel):BaseObserver<BnHttpRspsBase<String?>>(loadingView){
        override fun onSuccess(bnRsps: BnHttpRspsBase<String?>) {
            // As in UserInfoCallback, codes other than "0" are dropped without any message.
            if (bnRsps.intCode == "0") {
                val objBody = bnRsps.objBody
                if (!objBody.isNullOrEmpty()) {
                    viewModel.membershipDetail.value = JSON.parseObject(objBody, BnVipManagerDetail::class.java)
                } else {
                    viewModel.membershipEmptyMsg.value = ""
                }
            }
        }

    }

    /**
     * 重置密码
     */
    fun resetPassword(userId: Long, loginAccount: String, membershipId: Long,
                      membershipLoginNo: String, membershipLoginName: String) {
        val paramsMap = HashMap<String, Any>()
        paramsMap["userId"] = userId
        paramsMap["loginAccount"] = loginAccount
        paramsMap["membershipId"] = membershipId
        paramsMap["membershipLoginNo"] = membershipLoginNo
        paramsMap["membershipLoginName"] = membershipLoginName
        // This is the only PUT in this class, as the other calls use GET or POST; the five fields
        // form the JSON body.
        val requestObx = ApiClient.getInstance().putJson("/mms/member/reset/pwd", paramsMap)
        requestObx?.let {
            it.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.toBaseResponse())
                .subscribeWith(ResetPwdCallback(view, this))
                .run { addDisposable(this) }
        }
    }

    private class ResetPwdCallback(loadingView: LoadingView, private val viewModel: VipManagerViewModel):BaseObserver<BnHttpRspsBase<String?>>(loadingView){

        override fun onSuccess(bnRsps: BnHttpRspsBase<String?>) {
            if (bnRsps.intCode == "0") {
                viewModel.resetPwdResult.value = bnRsps.objBody
            } else {
                // A failed reset reuses loginErrorMsg rather than a field of its own.
                viewModel.loginErrorMsg.value = bnRsps.strMsg
            }
        }

    }

    /**
     * 企业或事业信息
     */
    fun loadCompanyDetail() {
        val paramsMap = HashMap<String, Any>()
        // The company id comes from ApiClient.getCompanyId at call time rather than from a
        // parameter, so the path follows whatever that call returns.
        val requestObx = ApiClient.getInstance().getJson("/org/subdomain/"+ApiClient.getCompanyId()+"/company", paramsMap)
        requestObx?.let {
            it.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseObject(BnVipManagerDetail::class.java))
                .subscribeWith(CompanyDetailCallback(view, this))
                . run {
                    addDisposable(this)
                }
        }
    }

    private class CompanyDetailCallback(loadingView: LoadingView, private val viewModel: VipManagerViewModel):BaseObserver<BnVipManagerDetail>(loadingView){
        override fun onSuccess(bnRsps: BnVipManagerDetail) {
            // The result is published as received, with no code or emptiness check.
            viewModel.companyDetail.value = bnRsps
        }

    }

}
