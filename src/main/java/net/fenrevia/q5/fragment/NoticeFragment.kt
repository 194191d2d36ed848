/*
 * Shows one scrolling list of notices fed by two paged sources from the activity-scoped
 * MsgViewModel: the send-success list is paged first, then the send-read list. Pull-to-refresh
 * resets both page counters and flags, clears the list, and requests page one of each source;
 * load-more advances whichever source is current. Observers append each returned page to the
 * shared notices list and update the paging flags from hasNextPage. After each read-list page they
 * also toggle the empty image. onResume and refresh both trigger an automatic refresh, so the list
 * reloads whenever the fragment returns to the foreground.
 */
package net.fenrevia.q5.fragment

import android.annotation.SuppressLint
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.launcher.ARouter
import kotlinx.android.synthetic.main.fragment_notice.*
import net.fenrevia.libroot.base.ViewModelFragment
import net.fenrevia.q5.R
import net.fenrevia.q5.activity.NoticeActivity
import net.fenrevia.q5.adapter.AdapterMsg
import net.fenrevia.q5.model.pram.BnMsgPram
import net.fenrevia.q5.model.resp.BnMsg
import net.fenrevia.q5.model.resp.BnMsgBean
import net.fenrevia.q5.viewmodel.MsgViewModel
import java.io.Serializable

@SuppressLint("ValidFragment")
class NoticeFragment : ViewModelFragment<MsgViewModel>() {

    /**
     * Page counter for the success list; altPageNum counts pages for the read list.
     */
    var pageNum = 1
    /**
     * True while the success list is the source being paged; it is cleared when a success page
     * reports no next page or when publicReadResult emits.
     */
    var hasMore = true
    var hasNextPage = true
    var altPageNum = 1
    var hasAltNextPage = true

    private lateinit var adapterSign: AdapterMsg
    private val notices = arrayListOf<BnMsgBean>()

    override fun initViews() {
        // Scoped to the hosting NoticeActivity, so this fragment shares the view model instance
        // that the activity holds.
        viewModel = ViewModelProviders.of(activity as NoticeActivity).get(MsgViewModel::class.java)
    }

    override fun getLayoutId() = R.layout.fragment_notice

    @SuppressLint("NotifyDataSetChanged")
    override fun initData() {
        super.initData()
        srlRefreshLoadmore.setOnRefreshListener {
            hasMore = true
            hasNextPage = true
            hasAltNextPage = true
            pageNum = 1
            altPageNum = 1
            // Clearing before both requests means both first pages append into an empty list, in
            // the order their results are posted.
            notices.clear()
            val pram = BnMsgPram()
            pram.pageNum = pageNum
            viewModel.loadSendSuccessList(pram)
            val pram1 = BnMsgPram()
            pram1.pageNum = altPageNum
            viewModel.loadSendReadList(pram1)
            srlRefreshLoadmore.setEnableLoadMore(true)
            // The refresh indicator is finished at once; it does not wait for either request to
            // return.
            srlRefreshLoadmore.finishRefresh(true)
        }
        // While hasMore is set the success list is paged, afterwards the read list
        srlRefreshLoadmore.setOnLoadMoreListener {
            // Example: after a refresh whose success page reports hasNextPage true, load-more
            // requests success page 2. Once a success page reports false, hasMore becomes false
            // and later load-more calls request read pages 2, 3 and so on while hasAltNextPage
            // holds.
            if (hasMore) {
                if (hasNextPage) {
                    pageNum++
                    if (hasMore) {
                        val pram = BnMsgPram()
                        pram.pageNum = pageNum
                        viewModel.loadSendSuccessList(pram)
                    } else {
                        val pram = BnMsgPram()
                        pram.pageNum = altPageNum
                        viewModel.loadSendReadList(pram)
                    }
                }
            } else {
                if (hasAltNextPage) {
                    altPageNum++
                    if (hasMore) {
                        val pram = BnMsgPram()
                        pram.pageNum = pageNum
                        viewModel.loadSendSuccessList(pram)
                    } else {
                        val pram = BnMsgPram()
                        pram.pageNum = altPageNum
                        viewModel.loadSendReadList(pram)
                    }
                }
            }
            // Load-more is finished at once, whether or not a request was made.
            srlRefreshLoadmore.finishLoadMore()
        }
        adapterSign = AdapterMsg(notices)
        // Opens the detail screen with the clicked notice passed as a Serializable extra and type
        // "notice".
        adapterSign.setOnItemClickListener { adapter, _, i ->
            ARouter.getInstance().build("/zmrj/NoticeDetailActivity")
                .withSerializable("bean", notices[i] as Serializable).withString("type", "notice")
                .navigation()
        }
        rvSignLog.layoutManager =
            androidx.recyclerview.widget.LinearLayoutManager(getActivity())
        rvSignLog.adapter = adapterSign
        // Each success page is appended, and hasNextPage and hasMore both follow its hasNextPage,
        // so a false value moves paging to the read list.
        viewModel.sendSuccessList.observe(this, Observer<BnMsg> { msg ->
            msg?.let {
                notices.addAll(msg.list)
                adapterSign.notifyDataSetChanged()
                hasNextPage = msg.hasNextPage
                hasMore = msg.hasNextPage
            }
        })
        // Only read-list results update the empty image, so it reflects the combined list as of
        // the latest read page.
        viewModel.sendReadList.observe(this, Observer<BnMsg> { msg ->
            msg?.let {
                notices.addAll(msg.list)
                adapterSign.notifyDataSetChanged()
                hasAltNextPage = msg.hasNextPage
                if (notices.size == 0)
                    ivRefreshEmpty.visibility = View.VISIBLE
                else
                    ivRefreshEmpty.visibility = View.GONE
            }
        })
        // Any publicReadResult ends success-list paging, so later load-more calls go to the read
        // list.
        viewModel.publicReadResult.observe(this, Observer<String> {
            hasMore = false
            srlRefreshLoadmore.finishRefresh()
        })
        srlRefreshLoadmore.finishRefresh()
    }

    override fun onResume() {
        super.onResume()
        // Reloads from page one each time the fragment resumes.
        srlRefreshLoadmore.autoRefresh()
    }

    fun refresh() {
        srlRefreshLoadmore.autoRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
