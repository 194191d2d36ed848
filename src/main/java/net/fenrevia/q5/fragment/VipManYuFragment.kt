/*
 * Shows a member's transactions as a paged vertical list, filtered by one currency chosen from a
 * horizontal chip row. Each row is labelled with a transaction type name taken from a cached
 * lookup table. The activity-scoped VipTransactionViewModel drives everything. loadWaitMoney fills
 * waitMoneyList, whose observer selects the site's standard currency and asks for a refresh. The
 * listeners call loadTransactions with the shared pageNo and balanceCur, and the accountTotal
 * observer merges the results into accList and names each row's type. The refreshing flag, set
 * just before each request, decides whether a result replaces the list or is appended.
 */
package net.fenrevia.q5.fragment

import android.annotation.SuppressLint
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import kotlinx.android.synthetic.main.frag_vip_man_yu.*
import net.fenrevia.libroot.base.ViewModelFragment
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.q5.R
import net.fenrevia.q5.activity.VipManagerDetailActivity
import net.fenrevia.q5.adapter.AdapterVipManYu
import net.fenrevia.q5.adapter.AdapterVipManYuMoney
import net.fenrevia.q5.adapter.ItemActionListener
import net.fenrevia.q5.model.resp.BnSimpleTable
import net.fenrevia.q5.model.resp.BnSimpleTableBean
import net.fenrevia.q5.model.resp.BnVipManAcc
import net.fenrevia.q5.model.resp.BnVipManAccTotal
import net.fenrevia.q5.model.resp.BnVipManWaitMoney
import net.fenrevia.q5.model.resp.BnVipManager
import net.fenrevia.q5.viewmodel.VipTransactionViewModel

class VipManYuFragment : ViewModelFragment<VipTransactionViewModel>() {

    /**
     * Holds every page of transactions since the last refresh; adapterSign renders it directly.
     */
    private val accList = ArrayList<BnVipManAcc>()

    /**
     * Currency chips; isClick marks the selected one.
     */
    private val moneyList = ArrayList<BnVipManWaitMoney>()

    private lateinit var adapterSign: AdapterVipManYu
    private lateinit var adapterMoney: AdapterVipManYuMoney

    private var vipManager = BnVipManager()

    /**
     * 1-based page for loadTransactions: reset to 1 on refresh or chip tap and incremented per
     * load-more, so a refresh followed by one load-more asks for page 2.
     */
    var pageNo = 1
    private var hasMore = true
    /**
     * Read by the accountTotal observer: true replaces accList, false appends to it.
     */
    private var refreshing = true
    var balanceCur = ""

    //交易类型列表
    var simpleTableBeans = ArrayList<BnSimpleTableBean>()

    //根据选择加载数据
    fun updateVipManager(bn: BnVipManager) {
        vipManager = bn
        // While not resumed the new member is only stored, and later loads use its membershipId.
        if (isResumed) {
            viewModel.loadWaitMoney(vipManager.membershipId)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.frag_vip_man_yu
    }

    private fun loadData() {
        viewModel.loadTransactions(vipManager.membershipId, balanceCur, pageNo)
    }

    override fun initViews() {
        // Taken from the host activity so the fragment and activity share this view model; any
        // host other than VipManagerDetailActivity makes the cast throw.
        viewModel = ViewModelProviders.of(activity as VipManagerDetailActivity).get(VipTransactionViewModel::class.java)
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        super.initData()

        //获取交易类型列表
        val simpleTableList = JSON.parseArray(CacheManager.getInstance().readCache("simpletab"), BnSimpleTable::class.java)
        // Keeps the detail rows of the cached table named bas_account_transaction_type; clear()
        // makes the last such table win, and with no match the lookup list stays empty and rows
        // get no type name.
        for (simpleTable in simpleTableList) {
            if (simpleTable.tableName == "bas_account_transaction_type") {
                simpleTableBeans.clear()
                simpleTableBeans.addAll(simpleTable.dtls)
            }
        }

        srlRefreshLoadmore.setOnRefreshListener {
            refreshing = true
            pageNo = 1
            loadData()
            srlRefreshLoadmore.finishRefresh(true)
        }

        srlRefreshLoadmore.setOnLoadMoreListener {
            if (hasMore) {
                refreshing = false
                pageNo++
                loadData()
                srlRefreshLoadmore.finishLoadMore()
            } else {
                srlRefreshLoadmore.finishLoadMore()
            }
        }

        //交易列表返回
        viewModel.accountTotal.observe(this, object : Observer<BnVipManAccTotal> {
            override fun onChanged(total: BnVipManAccTotal) {
                // A refresh replaces the rows and toggles the empty image on page 1's size; a
                // load-more only appends.
                if (refreshing) {
                    accList.clear()
                    accList.addAll(total.list)
                    ivRefreshEmpty.visibility = if (accList.size == 0) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                } else {
                    accList.addAll(total.list)
                }

                // Every stored row is relabelled on each result, not only the new page. The name
                // comes from the bean whose fieldNo equals accountTransactionType, and the last
                // match wins. With 40 rows and 12 beans this makes 480 comparisons. A row with no
                // match keeps whatever name it already had.
                for (acc in accList) {
                    for (simpleTableBean in simpleTableBeans) {
                        if (acc.accountTransactionType == simpleTableBean.fieldNo) {
                            acc.accountTransactionTypeName = simpleTableBean.fieldName
                        }
                    }
                }

                adapterSign.notifyDataSetChanged()
            }
        })

        adapterSign = AdapterVipManYu(accList)
        rvRefreshLoadmore.layoutManager = LinearLayoutManager(activity)
        rvRefreshLoadmore.adapter = adapterSign

        adapterMoney = AdapterVipManYuMoney(moneyList, object : ItemActionListener {
            override fun onItemAction(type: String, position: Int) {
                when (type) {
                    "1" -> {
                        // Currency and page 1 are set before autoRefresh so the refresh fetches
                        // the first page of the tapped currency.
                        balanceCur = moneyList[position].balanceCur
                        pageNo = 1
                        //主动刷新
                        srlRefreshLoadmore.autoRefresh()
                        // Resetting all flags before setting the tapped one leaves a single chip
                        // selected.
                        for (money in moneyList) {
                            money.isClick = false
                        }
                        moneyList[position].isClick = true
                        adapterMoney.notifyDataSetChanged()
                    }
                }
            }
        })

        rvMoney.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        rvMoney.adapter = adapterMoney

        //先获取积压币种
        viewModel.loadWaitMoney(vipManager.membershipId)

        viewModel.waitMoneyList.observe(this, object : Observer<List<BnVipManWaitMoney>> {
            override fun onChanged(t: List<BnVipManWaitMoney>) {
                moneyList.clear()
                moneyList.addAll(t)

                for (money in moneyList) {
                    // The standard-currency entry becomes the filter and is marked selected; if
                    // none matches, balanceCur is unchanged and no refresh starts from here.
                    if (money.balanceCur == ApiClient.getInfoSite().standardCur) {
                        balanceCur = money.balanceCur
                        srlRefreshLoadmore.autoRefresh()
                        money.isClick = true
                    }
                }
                adapterMoney.notifyDataSetChanged()
            }
        })

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
