package net.fenrevia.q5.activity

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_notice.*
import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.fragment.NoticeFragment
import net.fenrevia.q5.fragment.PublicNoticeFragment
import net.fenrevia.q5.viewmodel.MsgViewModel

@Route(path = "/zmrj/NoticeActivity")
class NoticeActivity : ViewModelActivity<MsgViewModel>() {

    private lateinit var messageFragment: NoticeFragment

    private lateinit var commentFragment: PublicNoticeFragment

    private var tabPosition = 0

    private fun switchFragment(target: Fragment) {
        val transaction = supportFragmentManager.m()
        transaction.o(messageFragment)
        transaction.o(commentFragment)
        transaction.u(target)
        transaction.i()
    }

    private fun initFragments() {
        messageFragment = NoticeFragment()
        commentFragment = PublicNoticeFragment()

        val transaction = supportFragmentManager.m()
        transaction.b(R.id.containerLayout, messageFragment)
        transaction.b(R.id.containerLayout, commentFragment)
        transaction.o(commentFragment)
        transaction.i()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_notice
    }

    override fun initTitle(tvTitle: TextView?) {
        ARouter.getInstance().inject(this)
        tvTitle?.text = getString(R.string.notice)

        viewModel = ViewModelProviders.of(this).get(MsgViewModel::class.java)
    }

    override fun bindViewModel() {
        super.bindViewModel()

        ViewUtils.setOnClick(tvReadAll, object : Callback {
            override fun call() {
                viewModel.markAllSendRead()
            }
        })

        tlEvaluate.e(tlEvaluate.z().apply { r(getString(R.string.tv_message)) })
        tlEvaluate.e(tlEvaluate.z().apply { r(getString(R.string.tv_comment)) })
        tlEvaluate.d(object : TabLayout.d_2 {
            override fun c(tabItem: TabLayout.Tab) {
                if (tabPosition == tabItem.g()) return
                tabPosition = tabItem.g()
                if (tabPosition == 0) {
                    switchFragment(messageFragment)
                    messageFragment.refresh()
                } else {
                    switchFragment(commentFragment)
                    commentFragment.refresh()
                }
            }

            override fun a(tab: TabLayout.Tab?) {

            }

            override fun b(tab: TabLayout.Tab?) {

            }

        })

        initFragments()
    }

}
