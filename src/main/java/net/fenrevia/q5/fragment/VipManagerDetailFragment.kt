/*
 * Shows one member's details inside VipManagerDetailActivity and runs the account reset or bind
 * actions for that member. It shares VipManagerViewModel with the host activity, so
 * updateVipManager starts loads whose results arrive through the LiveData observers registered in
 * initData. The member detail observer fills the views and then requests membership info. That
 * result sets userId and resetEnabled, which decide whether the reset row resets a password or
 * starts binding. Binding goes through loadRoleList, and the accTotal observer calls
 * bindMembership only when an entry is marked admin; reset and bind results each open an account
 * dialog.
 */
package net.fenrevia.q5.fragment

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.alibaba.fastjson.JSON
import java.text.SimpleDateFormat
import kotlinx.android.synthetic.main.fragment_vip_manager_detail.*
import net.fenrevia.libroot.base.ViewModelFragment
import net.fenrevia.libroot.util.BackgroundRunner
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.activity.VipManagerDetailActivity
import net.fenrevia.q5.dialog.AccountDialog
import net.fenrevia.q5.dialog.AccountDialog2
import net.fenrevia.q5.model.resp.BnSimpleTable
import net.fenrevia.q5.model.resp.BnSimpleTableBean
import net.fenrevia.q5.model.resp.BnVipManager
import net.fenrevia.q5.model.resp.BnVipManagerDetail
import net.fenrevia.q5.viewmodel.VipManagerViewModel

class VipManagerDetailFragment : ViewModelFragment<VipManagerViewModel>() {
    /**
     * Toggled by tvShow1; when it becomes true lyAll is hidden, and when it becomes false lyAll is
     * shown again.
     */
    var expanded: Boolean = false
    var detail: BnVipManagerDetail = BnVipManagerDetail()
    var vipManager: BnVipManager = BnVipManager()
        /**
         * Only updateVipManager replaces this; its membershipId keys every load and is copied into
         * membershipId when the member detail arrives.
         */
        private set

    /**
     * Set from membership info; 0 means no login user, and the reset click then does nothing even
     * if resetEnabled is true.
     */
    var userId = 0L
    var membershipId = 0L
    var accountNumber = ""
    var membershipName = ""

    /**
     * Filled from the cached source table in initData and used to turn detail.membershipSource
     * codes into display names.
     */
    var membershipSources = arrayListOf<BnSimpleTableBean>()
        private set
    /**
     * Stays empty until company detail arrives; the bind path checks for empty before it loads
     * roles.
     */
    var domain = ""
    var accountCode = ""

    /**
     * True only after membership info reports a nonzero userId; it chooses reset versus bind when
     * the reset row is clicked.
     */
    var resetEnabled = false


    var password = ""


    override fun getLayoutId() = R.layout.fragment_vip_manager_detail

    override fun initViews() {
        // Scoped to the activity, so this fragment and the activity share the same LiveData and
        // loads.
        viewModel = ViewModelProviders.of(activity as VipManagerDetailActivity).get(VipManagerViewModel::class.java)
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        super.initData()
        ViewUtils.setOnClick(tvShow1) {
            expanded = !expanded
            if (expanded) {
                lyAll.visibility = View.GONE
                tvShow1.text = getString(R.string.text_expanded)
            } else {
                lyAll.visibility = View.VISIBLE
                tvShow1.text = getString(R.string.text_no_expanded)
            }

        }

        //membershipSource 买点来源
        val simpleTables = JSON.parseArray(CacheManager.getInstance().getString("simpletab"), BnSimpleTable::class.java)
        // Every table named bas_membership_source replaces the list, so with duplicates the last
        // one wins; if the table is missing the list stays empty.
        for (t in simpleTables) {
            if (t.tableName == "bas_membership_source") {
                membershipSources.clear()
                membershipSources.addAll(t.dtls)
            }
        }

        // Appends /oms to the company domain; the result is passed to both account dialogs.
        viewModel.companyDetail.observe(this) { bean ->
            domain = bean.domain + "/oms"
        }

        viewModel.userDetail.observe(this) { bean ->
            tvAccountTel.text = bean.loginPhone
            tvAccountEmail.text = bean.loginEmail
        }

        viewModel.detailEmptyMsg.observe(this) { }
        // Observed with the activity as lifecycle owner, unlike the other observers; each detail
        // ends by triggering loadMembershipInfo, which feeds the reset row.
        viewModel.memberDetail.observe(activity) { bean ->
            detail = bean

            accountNumber = detail.membershipAccount
            membershipName = detail.membershipName
            // Taken from vipManager rather than from the detail, so it follows the last
            // updateVipManager call.
            membershipId = vipManager.membershipId
            accountCode = detail.membershipAccount
            tvWebSite.text = detail.saleStatName
            tvVipCode.text = detail.membershipAccount
            tvAccount.text = detail.membershipAccount
            tvVipName.text = detail.membershipName
            tvTel.text = detail.membershipTel
            tvEmail.text = detail.membershipMail
            tvTjName.text = detail.shareMemberShipName
            tvService.text = detail.customServiceUserName
            tvSale.text = detail.salesUserName
            tvCustTeam.text = detail.msgroupName
            tvCustType.text = detail.membershipTypeName
            // Joins the address parts with no separator between them.
            tvAddr.text = "${detail.state}${detail.city}${detail.county}${detail.permanentAddr}"
            tvRemark.text = detail.remark
            // The last matching code wins; with no match tvSignSource keeps its earlier text.
            for (l in membershipSources) {
                if (detail.membershipSource == l.fieldNo) {     //系统 买点来源 编号
                    tvSignSource.text = l.fieldName
                }
            }

            val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
            // Zero timestamps count as unset and show as empty; other values are epoch
            // milliseconds, formatted in the device's default time zone.
            val t1 = if (detail.membershipLastState.firstLoginDatetime == 0L) {  //买点首次登录时间
                ""
            } else {
                format.format(detail.membershipLastState.firstLoginDatetime)
            }

            val t2 = if (detail.membershipLastState.lastLoginDatetime == 0L) {   //买点最后一次登录时间
                ""
            } else {
                format.format(detail.membershipLastState.lastLoginDatetime)
            }

            val t3 = if (detail.membershipLastState.firstDeliDatetime == 0L) {  //买点首次交付时间
                ""
            } else {
                format.format(detail.membershipLastState.firstDeliDatetime)
            }

            val t4 = if (detail.membershipLastState.lastDeliDatetime == 0L) {   //买点最后一次交付时间
                ""
            } else {
                format.format(detail.membershipLastState.lastDeliDatetime)
            }

            tvSignTime.text = t1
            tvLastLogin.text = t2
            tvFristTime.text = t3
            tvLastTime.text = t4

            viewModel.loadMembershipInfo(vipManager.membershipId)
        }


        viewModel.membershipDetail.observe(this) { bean ->
            userId = bean.userId
            // A nonzero userId means a login user exists, so the row offers a reset; zero switches
            // it to binding.
            if (userId != 0L) {
                // A login user exists: offer a password reset
                imReset.setImageDrawable(activity.resources.getDrawable(R.drawable.ic_reset_enable))
                tvReset.text = getString(R.string.text_reset_pwd2)
                resetEnabled = true

            } else {
                // No login user yet: offer to bind one
                imReset.setImageDrawable(activity.resources.getDrawable(R.drawable.ic_login))
                tvReset.text = getString(R.string.text_detail_change2)
                resetEnabled = false
            }
        }


        // An empty membership result also sends the reset row to the bind path.
        viewModel.membershipEmptyMsg.observe(this) { msg ->
            resetEnabled = false
        }


        viewModel.resetPwdResult.observe(this) { pwd ->
            password = pwd
            val dialog = AccountDialog(activity, accountCode, password, domain)
            dialog.show()
        }

        viewModel.membershipLoginResult.observe(this) { pwd ->
            password = "123456"
            val dialog = AccountDialog2(activity, accountCode, password, domain)
            dialog.show()

            //刷新用户信息
            viewModel.loadUserInfo(vipManager.membershipId)
        }

        viewModel.loginErrorMsg.observe(this) { ViewUtils.showToast(it) }

        viewModel.accTotal.observe(this) { resp ->
            if (resp.list.isEmpty()) return@observe
            var isAdmin = false
            // A single entry flagged Y is enough to allow binding.
            for (accTotal in resp.list) {
                if (accTotal.isadmin == "Y") {
                    isAdmin = true
                }
            }

            // Phone and email are read back from the displayed views and trimmed, so they match
            // what the detail observer last set.
            if (isAdmin) {
                //绑定买点登录关系
                val tel = tvTel.text.toString().trim()
                val mail = tvEmail.text.toString().trim()

                viewModel.bindMembership(accountCode, tel, mail, membershipId, accountNumber, membershipName)

            } else {
                ViewUtils.showToast(getString(R.string.text_admin_error))
            }

        }

        // Copies the account code that is also shown in tvVipCode.
        ViewUtils.setOnClick(imVipCode) {
            val text = detail.membershipAccount
            val cmb = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cmb.setPrimaryClip(ClipData.newPlainText("simple text", text))
            ViewUtils.showToast("已复制到剪贴板")
        }

        ViewUtils.setOnClick(imVipName) {
            val text = detail.membershipName
            val cmb = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cmb.setPrimaryClip(ClipData.newPlainText("simple text", text))
            ViewUtils.showToast("已复制到剪贴板")
        }

        ViewUtils.setOnClick(lyReset) {
            if (resetEnabled) {
                // Blocks the reset call when resetEnabled is true but userId is still 0.
                if (userId == 0L) return@setOnClick
                viewModel.resetPassword(userId, accountCode, membershipId, accountNumber, membershipName)

            } else {
                // Binding passes domain to its dialog, so until company detail has loaded the
                // click stops with a toast.
                if (domain == "") {
                    ViewUtils.showToast(getString(R.string.text_load_empty))
                    return@setOnClick
                }
                // Starts the bind path; bindMembership itself is called only from the accTotal
                // observer, after the admin check.
                viewModel.loadRoleList()
            }
        }

    }


    fun updateVipManager(bn: BnVipManager) {
        vipManager = bn
        // When resumed, the member detail, company detail and user info loads start at once.
        if (isResumed) {
            viewModel.loadMemberDetail(vipManager.membershipId)
            viewModel.loadCompanyDetail()
            viewModel.loadUserInfo(vipManager.membershipId)
        } else {
            // Not resumed yet: load after a short delay in the background
            BackgroundRunner.execute(Runnable {
                // Otherwise a background thread waits one second before running the same three
                // loads. vipManager is read after the wait, so a later updateVipManager call
                // within that second changes which membership gets loaded.
                Thread.sleep(1000)
                viewModel.loadMemberDetail(vipManager.membershipId)
                viewModel.loadCompanyDetail()
                viewModel.loadUserInfo(vipManager.membershipId)
            })
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
