/*
 * Shows public notices in a paged list with pull-to-refresh and load-more. Each gesture sends a
 * BnMsgPram with the current page to the activity-scoped MsgViewModel. Results arrive through
 * publicList, where page 1 replaces the list and later pages append. A read result, resuming, or
 * calling refresh triggers a new auto-refresh from page 1. Tapping an item opens the detail screen
 * with that bean and type "pub".
 */
package net.fenrevia.q5.fragment

import android.annotation.SuppressLint
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import net.fenrevia.libroot.base.ViewModelFragment
import net.fenrevia.q5.R
import net.fenrevia.q5.activity.NoticeActivity
import net.fenrevia.q5.adapter.AdapterMsgPublic
import net.fenrevia.q5.model.pram.BnMsgPram
import net.fenrevia.q5.model.resp.BnMsgBean
import net.fenrevia.q5.viewmodel.MsgViewModel

@SuppressLint("ValidFragment")
class PublicNoticeFragment :ViewModelFragment<MsgViewModel>(){

    /**
     * Backing list shared with the adapter, which reads it directly after each
     * notifyDataSetChanged.
     */
    private val beans = ArrayList<BnMsgBean>()
    /**
     * The page last requested. The publicList observer reads it to decide between replacing and
     * appending.
     */
    var pageNum = 1
    /**
     * Updated from each response. When it is false, load-more stops increasing the page.
     */
    var hasNextPage = true
    private lateinit var adapterSign: AdapterMsgPublic

    override fun getLayoutId(): Int {
        return R.layout.fragment_notice_public
    }

    override fun initViews() {
        // Scoped to NoticeActivity, so the hosting activity must be that class, and the view model
        // is shared with anything else using the same activity.
        viewModel = ViewModelProviders.of(activity as NoticeActivity).get(MsgViewModel::class.java)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initData() {
        super.initData()
        // Refresh resets paging to page 1 and re-enables load-more. It closes the refresh
        // indicator right after sending the request, without waiting for the reply.
        requireView().findViewById<SmartRefreshLayout>(R.id.srlRefreshLoadmore).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                hasNextPage = true
                pageNum = 1
                val pram = BnMsgPram()
                pram.pageNum = pageNum
                viewModel.loadPublicList(pram)
                requireView().findViewById<SmartRefreshLayout>(R.id.srlRefreshLoadmore).setEnableLoadMore(true)
                requireView().findViewById<SmartRefreshLayout>(R.id.srlRefreshLoadmore).finishRefresh(true)
            }
        })
        requireView().findViewById<SmartRefreshLayout>(R.id.srlRefreshLoadmore).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // The page increases only while more pages exist. For example, with page 2 loaded
                // and hasNextPage true, page 3 is requested, but the indicator is closed either
                // way.
                if (hasNextPage){
                    pageNum++
                    val pram = BnMsgPram()
                    pram.pageNum = pageNum
                    viewModel.loadPublicList(pram)
                }
                requireView().findViewById<SmartRefreshLayout>(R.id.srlRefreshLoadmore).finishLoadMore()
            }
        })
        adapterSign = AdapterMsgPublic(beans)
        adapterSign.setOnItemClickListener { adapter, view, position ->
            ARouter.getInstance().build("/zmrj/NoticeDetailPubActivity")
                    .withSerializable("bean", beans[position])
                    .withString("type", "pub")
                    .navigation()
        }
        requireView().findViewById<RecyclerView>(R.id.rvSignLog).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rvSignLog).adapter = adapterSign
        viewModel.publicList.observe(this, Observer {
            if (it != null) {
                // A page 1 reply clears the old entries first. For example, 10 beans plus a page 1
                // reply of 10 leaves 10, while a page 2 reply of 10 leaves 20.
                if (pageNum == 1){
                    beans.clear()
                }
                beans.addAll(it.list)
                adapterSign.notifyDataSetChanged()
                hasNextPage = it.hasNextPage
            }
        })
        // Any read result reloads the list from the first page.
        viewModel.publicReadResult.observe(this, Observer {
            requireView().findViewById<SmartRefreshLayout>(R.id.srlRefreshLoadmore).autoRefresh()
        })
        requireView().findViewById<SmartRefreshLayout>(R.id.srlRefreshLoadmore).autoRefresh()
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<SmartRefreshLayout>(R.id.srlRefreshLoadmore).autoRefresh()
    }

    /**
     * Lets other code reload the list, using the same path as pull-to-refresh.
     */
    fun refresh(){
        requireView().findViewById<SmartRefreshLayout>(R.id.srlRefreshLoadmore).autoRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
