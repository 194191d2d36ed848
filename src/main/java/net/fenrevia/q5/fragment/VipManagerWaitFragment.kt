/*
 * Shows a member's outstanding amounts, grouped by currency. A horizontal list offers the
 * currencies, and a paged list shows the entries for the selected one. `initData` asks
 * MemberArrearsViewModel for the currencies. Its observer preselects the site's standard currency
 * and starts a refresh. The refresh and load-more listeners call `loadArrears` with `selectedCur`
 * and `page`, and the `accTotal` observer replaces or appends `accList`. Tapping a currency
 * changes `selectedCur` and refreshes again, so every arrears request depends on a currency having
 * been chosen first.
 */
package net.fenrevia.q5.fragment

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import net.fenrevia.libroot.base.ViewModelFragment
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.q5.R
import net.fenrevia.q5.activity.VipManagerDetailActivity
import net.fenrevia.q5.adapter.AdapterVipManAlMoney
import net.fenrevia.q5.adapter.AdapterVipManWait
import net.fenrevia.q5.adapter.ItemActionListener
import net.fenrevia.q5.model.resp.BnVipManAcc
import net.fenrevia.q5.model.resp.BnVipManAccTotal
import net.fenrevia.q5.model.resp.BnVipManWaitMoney
import net.fenrevia.q5.model.resp.BnVipManager
import net.fenrevia.q5.viewmodel.MemberArrearsViewModel

class VipManagerWaitFragment : ViewModelFragment<MemberArrearsViewModel>() {

    private lateinit var adapterSign: AdapterVipManWait
    private lateinit var adapterMoney: AdapterVipManAlMoney
    /**
     * Backing list of the arrears adapter; it is changed in place so that `notifyDataSetChanged`
     * shows the new rows.
     */
    private val accList = ArrayList<BnVipManAcc>()
    private val moneyList = ArrayList<BnVipManWaitMoney>()
    /**
     * A new member reloads only the currency list. The arrears follow through the currency
     * observer's auto refresh when a standard-currency entry is present.
     */
    var vipManager: BnVipManager = BnVipManager()
        set(bn) {
            field = bn
            if (isResumed) {
                viewModel.loadWaitMoney(vipManager.membershipId)
            }
        }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        super.initData()

        (getViewById(R.id.srlRefreshLoadmore) as SmartRefreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // Refresh always starts from page 1 of the selected currency and makes the
                // observer replace the rows.
                refreshing = true
                page = 1
                requestWaitData()
                (getViewById(R.id.srlRefreshLoadmore) as SmartRefreshLayout).finishRefresh(true)//刷新成功
            }

        })
        (getViewById(R.id.srlRefreshLoadmore) as SmartRefreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                if (canLoadMore) {
                    refreshing = false
                    // Load more appends the next page of the same currency.
                    page++
                    requestWaitData()
                    (getViewById(R.id.srlRefreshLoadmore) as SmartRefreshLayout).finishLoadMore()
                } else {
                    (getViewById(R.id.srlRefreshLoadmore) as SmartRefreshLayout).finishLoadMore()
                }
            }

        })


        // 待采
        viewModel.accTotal.observe(this, Observer<BnVipManAccTotal> {
            // The empty placeholder reflects only the latest refresh, not appended pages.
            if (refreshing) {
                accList.clear()
                accList.addAll(it.list)
                if (accList.size == 0) {
                    (getViewById(R.id.ivRefreshEmpty) as LinearLayout).visibility = View.VISIBLE
                } else {
                    (getViewById(R.id.ivRefreshEmpty) as LinearLayout).visibility = View.GONE
                }
            } else {
                accList.addAll(it.list)
            }
            adapterSign.notifyDataSetChanged()
        })
        adapterSign = AdapterVipManWait(accList)
        (getViewById(R.id.rvRefreshLoadmore) as RecyclerView).layoutManager = LinearLayoutManager(activity)
        (getViewById(R.id.rvRefreshLoadmore) as RecyclerView).adapter = adapterSign

        // 待采币种
        adapterMoney = AdapterVipManAlMoney(moneyList, object : ItemActionListener {
            override fun onItemAction(type: String, position: Int) {
                when (type) {
                    "1" -> {
                        // `selectedCur` is set before the auto refresh, so the refresh listener
                        // requests arrears in the tapped currency.
                        selectedCur = moneyList[position].balanceCur
                        page = 1
                        (getViewById(R.id.srlRefreshLoadmore) as SmartRefreshLayout).autoRefresh()
                        // Single selection: every currency is unmarked, then the tapped one is
                        // marked.
                        for (money in moneyList) {
                            money.isClick = false
                        }
                        moneyList[position].isClick = true
                        adapterMoney.notifyDataSetChanged()
                    }
                }
            }
        })
        (getViewById(R.id.rvMoney) as RecyclerView).layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        (getViewById(R.id.rvMoney) as RecyclerView).adapter = adapterMoney

        // LiveData hands its latest value to an observer once that observer becomes active, so a
        // result that is already present when observing starts is still delivered.
        viewModel.loadWaitMoney(vipManager.membershipId)
        viewModel.waitMoneyList.observe(this, Observer<List<BnVipManWaitMoney>> {
            // Each delivery replaces the whole currency list.
            moneyList.clear()
            moneyList.addAll(it)
            // 待采费用币种选择一个默认币种，若存在本位币则默认选择
            for (money in moneyList) {
                // Only an entry in the site's standard currency is preselected. If none matches,
                // `selectedCur` keeps its previous value (initially "") and no arrears load until
                // the user taps a currency.
                if (money.balanceCur == ApiClient.getInfoSite().standardCur) {
                    selectedCur = money.balanceCur
                    money.isClick = true
                    (getViewById(R.id.srlRefreshLoadmore) as SmartRefreshLayout).autoRefresh()
                }
            }
            adapterMoney.notifyDataSetChanged()
        })
    }

    /**
     * Combines the member, the selected currency and the page into a single arrears request.
     */
    private fun requestWaitData() =
            viewModel.loadArrears(vipManager.membershipId, selectedCur, page)

    override fun initViews() {
        // Shares the activity-scoped ViewModel with the host activity's other fragments; the cast
        // requires VipManagerDetailActivity as host.
        viewModel = ViewModelProviders.of(activity as VipManagerDetailActivity).get(MemberArrearsViewModel::class.java)
    }

    override fun getLayoutId() = R.layout.fragment_vip_man_wait

    var page = 1
    private var canLoadMore = true
    private var refreshing = true
    /**
     * Empty until the currency observer or a tap chooses a currency.
     */
    var selectedCur = ""

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops views cached from the destroyed hierarchy.
        clearViewCache()
    }

    private var viewCache: HashMap<Int, View?>? = null

    fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    /**
     * Memoises `findViewById` per id against the current root view and returns null when the
     * fragment has no view; a child that is not found is looked up again on each call.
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
