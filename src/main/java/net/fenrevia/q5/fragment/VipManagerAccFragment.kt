/*
 * Shows one member's paged list of account entries and labels each entry's write-off state with a
 * readable name. The list of write-off states is read from the cached "simpletab" JSON. The
 * refresh and load-more listeners set `page` and `refreshing`, then ask the shared
 * MembershipListViewModel for a page. The `membershipAccList` observer replaces or appends
 * `accList` depending on `refreshing`, fills in the state names and redraws the adapter.
 * `viewModel` is assigned in `initViews` and used in `initData`, so `initViews` must run first.
 */
package net.fenrevia.q5.fragment

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import net.fenrevia.libroot.base.ViewModelFragment
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.q5.R
import net.fenrevia.q5.activity.VipManagerDetailActivity
import net.fenrevia.q5.adapter.AdapterVipManAcc
import net.fenrevia.q5.adapter.ItemActionListener
import net.fenrevia.q5.model.resp.BnSimpleTable
import net.fenrevia.q5.model.resp.BnSimpleTableBean
import net.fenrevia.q5.model.resp.BnVipManAcc
import net.fenrevia.q5.model.resp.BnVipManAccTotal
import net.fenrevia.q5.model.resp.BnVipManager
import net.fenrevia.q5.viewmodel.MembershipListViewModel

class VipManagerAccFragment : ViewModelFragment<MembershipListViewModel>() {

    private lateinit var adapterSign: AdapterVipManAcc
    private val accList = ArrayList<BnVipManAcc>()
    /**
     * Assigning a member while the fragment is resumed starts an auto refresh, which runs the
     * refresh listener and reloads page 1 for the new membershipId. Otherwise the member is only
     * stored, and the next request uses it.
     */
    var vipManager: BnVipManager = BnVipManager()
        set(bn) {
            field = bn
            if (isResumed) {
                (getViewById(R.id.srlRefreshLoadmore) as SmartRefreshLayout).autoRefresh()
            }
        }
    /**
     * Lookup table of write-off state codes and their display names, filled from the cached table
     * named bas_writeoff_state.
     */
    var writeoffStates: ArrayList<BnSimpleTableBean> = ArrayList()

    @SuppressLint("SetTextI18n")
    override fun initData() {
        super.initData()

        val site = CacheManager.getInstance().getString("simpletab")
        val list = JSON.parseArray(site, BnSimpleTable::class.java)
        // If several tables share that name, the last one wins, because each match clears the list
        // before adding its entries.
        for (bn in list) {
            if (bn.tableName == "bas_writeoff_state") {
                writeoffStates.clear()
                writeoffStates.addAll(bn.dtls)
            }
        }

        (getViewById(R.id.srlRefreshLoadmore) as SmartRefreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // Setting `refreshing` to true makes the observer replace the list instead of
                // appending to it.
                refreshing = true
                page = 1
                requestAccPage()
                (getViewById(R.id.srlRefreshLoadmore) as SmartRefreshLayout).finishRefresh(true)//刷新成功
            }

        })
        (getViewById(R.id.srlRefreshLoadmore) as SmartRefreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                if (canLoadMore) {
                    refreshing = false
                    // The page number goes up before the request: after page 1 this asks for page
                    // 2, and the observer appends those rows.
                    page++
                    requestAccPage()
                    (getViewById(R.id.srlRefreshLoadmore) as SmartRefreshLayout).finishLoadMore()
                } else {
                    (getViewById(R.id.srlRefreshLoadmore) as SmartRefreshLayout).finishLoadMore()
                }
            }

        })


        // 会员收费项目列表
        viewModel.membershipAccList.observe(this, Observer<BnVipManAccTotal> { total ->
            if (refreshing) {
                // The empty placeholder is updated only after a refresh. Appended pages leave it
                // as it was.
                accList.clear()
                accList.addAll(total.list)
                if (accList.size == 0) {
                    (getViewById(R.id.ivRefreshEmpty) as LinearLayout).visibility = View.VISIBLE
                } else {
                    (getViewById(R.id.ivRefreshEmpty) as LinearLayout).visibility = View.GONE
                }
            } else {
                accList.addAll(total.list)
            }
            // Every entry is matched again on each delivery, including entries from earlier pages.
            // An entry with no matching code keeps its old name, and if two states share a code,
            // the later one wins.
            for (bn in accList) {
                for (bn1 in writeoffStates) {
                    if (bn.writeoffState == bn1.fieldNo) {
                        bn.writeoffStateName = bn1.fieldName
                    }
                }
            }
            adapterSign.notifyDataSetChanged()
        })


        // 账户列表
        adapterSign = AdapterVipManAcc(accList, AccTypeListener())
        (getViewById(R.id.rvRefreshLoadmore) as RecyclerView).layoutManager = LinearLayoutManager(activity)
        (getViewById(R.id.rvRefreshLoadmore) as RecyclerView).adapter = adapterSign
    }

    /**
     * Nested rather than inner, so it holds no reference to the fragment; every action type is
     * ignored.
     */
    class AccTypeListener : ItemActionListener {
        override fun onItemAction(type: String, position: Int) {
            when (type) {
                "1" -> {
                    // doNothing
                }
            }
        }
    }


    private fun requestAccPage() {
        // Pages are numbered from 1, as the refresh listener resets to that value.
        viewModel.loadMembershipAccList(vipManager.membershipId, page)
    }

    override fun initViews() {
        // The ViewModel is scoped to the host activity, so other fragments of
        // VipManagerDetailActivity share this instance; the cast throws if the fragment is hosted
        // by any other activity.
        viewModel = ViewModelProviders.of(activity as VipManagerDetailActivity).get(MembershipListViewModel::class.java)

    }


    override fun getLayoutId() = R.layout.fragment_vip_man_acc

    var page = 1
    private var canLoadMore = true
    /**
     * Decides in the observer whether the next result replaces the list or appends to it.
     */
    private var refreshing = true


    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed view hierarchy; clearing them stops a recreated
        // view from being served old views.
        clearViewCache()
    }

    private var viewCache: HashMap<Int, View?>? = null

    fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }

    }

    /**
     * On a cache miss this takes the fragment's root view, returns null if there is none, then
     * looks up the child and stores it. A null result is stored too, but it counts as a miss, so
     * it is searched for again on the next call.
     */
    fun getViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }
        var view: View? = viewCache!![id]
        if (view == null) {
            if (view == null) run { view = getView() ?: return null }
            view!!.findViewById<View>(id).also { view = it }
            viewCache!![id] = view
        }
        return view
    }

}
