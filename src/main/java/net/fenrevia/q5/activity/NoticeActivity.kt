/*
 * Shows a notice screen whose two tabs switch between a NoticeFragment and a PublicNoticeFragment
 * in one container, plus a mark-all-read action. Both fragments are added once and kept alive.
 * Switching only hides and shows them, and each tab change refreshes the fragment it reveals.
 */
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

    /**
     * Index of the tab whose fragment is visible. It starts at 0 to match initFragments, which
     * shows messageFragment first.
     */
    private var tabPosition = 0

    /**
     * Hides both fragments before showing the target, so exactly one is visible after the commit.
     */
    private fun switchFragment(target: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.hide(messageFragment)
        transaction.hide(commentFragment)
        transaction.show(target)
        transaction.commit()
    }

    /**
     * First removes any fragment already in containerLayout, such as ones the FragmentManager
     * restored after recreation, so old copies do not pile up under the new pair. The comment
     * fragment is added hidden.
     */
    private fun initFragments() {
        messageFragment = NoticeFragment()
        commentFragment = PublicNoticeFragment()

        val transaction = supportFragmentManager.beginTransaction()
        supportFragmentManager.fragments.filter { it.id == R.id.containerLayout }.forEach { transaction.remove(it) }
        transaction.add(R.id.containerLayout, messageFragment)
        transaction.add(R.id.containerLayout, commentFragment)
        transaction.hide(commentFragment)
        transaction.commit()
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

        // The tabs are added before the listener is registered, so TabLayout's automatic selection
        // of the first tab never reaches it. The listener uses the lateinit fragments, which exist
        // only after initFragments.
        tlEvaluate.addTab(tlEvaluate.newTab().apply { setText(getString(R.string.tv_message)) })
        tlEvaluate.addTab(tlEvaluate.newTab().apply { setText(getString(R.string.tv_comment)) })
        tlEvaluate.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tabItem: TabLayout.Tab) {
                if (tabPosition == tabItem.position) return
                tabPosition = tabItem.position
                if (tabPosition == 0) {
                    switchFragment(messageFragment)
                    messageFragment.refresh()
                } else {
                    switchFragment(commentFragment)
                    commentFragment.refresh()
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

        })

        initFragments()
    }

}
