/*
 * Lists the pick orders in state TORECEIVE and lets the user open them or withdraw the driver
 * assignment. It shares the activity-scoped PickOrderViewModel2 with the other pick fragments: a
 * pull-to-refresh calls requestReceiveList, the view model publishes pickOrderAssigned, and the
 * observer fills orderList, passes it through DistanceCalculator and redraws. No refresh is
 * started in initData, so the first load comes from onHiddenChanged showing the fragment or a
 * visible resume.
 */
package net.fenrevia.q5.fragment

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.fragment_pick_log.*
import net.fenrevia.libroot.base.ViewModelFragment
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.activity.PickActivity
import net.fenrevia.q5.adapter.AdapterPickLog
import net.fenrevia.q5.adapter.ItemActionListener
import net.fenrevia.q5.model.pram.BnPickOrderPram
import net.fenrevia.q5.model.resp.BnPickOrderRespBean
import net.fenrevia.q5.util.DistanceCalculator
import net.fenrevia.q5.viewmodel.PickOrderViewModel2

@SuppressLint("ValidFragment")
class PickReceiveFragment : ViewModelFragment<PickOrderViewModel2>() {
    private lateinit var adapterSign: AdapterPickLog
    /**
     * Starts false and is set only in onHiddenChanged; until then no status dialog shows and
     * onResume does not reload.
     */
    private var visible = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_pick_log
    }

    override fun initViews() {
        viewModel = androidx.lifecycle.ViewModelProviders.of(activity as PickActivity).get(PickOrderViewModel2::class.java)
    }

    private val orderList = ArrayList<BnPickOrderRespBean>()

    /**
     * Keeps the current rows when DistanceCalculator returns none, and notifies the adapter in
     * both cases.
     */
    private fun reloadOrdersFromCache() {
        val copy = DistanceCalculator.calculateUserDistances(orderList)
        if (copy.isNotEmpty()) {
            orderList.clear()
            orderList.addAll(copy)
        }
        adapterSign.notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initData() {
        super.initData()
        //下拉刷新
        srlRefreshLoadmore.setOnRefreshListener {
            requestReceiveList()
            // Closed at once; the rows come later through the pickOrderAssigned observer.
            srlRefreshLoadmore.finishRefresh(true)
        }
        // Row action codes: "0" opens the detail page and "2" confirms withdrawing the driver;
        // other codes do nothing.
        adapterSign = AdapterPickLog(orderList, "1", object : ItemActionListener {
            override fun onItemAction(type: String, position: Int) {
                when (type) {
                    "0" -> {
                        //打开单据详情
                        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/zmrj/PickBillDetailActivity")
                                .withSerializable("bean", orderList[position])
                                .navigation()
                    }
                    "2" -> {
                        //取消司机指派
                        showDismissDialog(null, getString(R.string.pick_confirm_cancel_assign), getString(R.string.cancel_order_3), getString(R.string.cancel_order_4),
                                DialogInterface.OnClickListener { di, which -> viewModel.unassignDriver(orderList[position].id) })
                    }
                }
            }
        })
        rvSignLog.run {
            layoutManager = LinearLayoutManager(activity)
            adapter = adapterSign
        }
        //成功通知
        viewModel.queryMessage.observe(this, androidx.lifecycle.Observer { t ->
            ViewUtils.showToast(getString(R.string.success_message))
            srlRefreshLoadmore.autoRefresh()
        })
        // Success of an unassign, which the dispatch fragment also observes on the shared view
        // model, reloads this list.
        viewModel.unassignResult.observe(this, androidx.lifecycle.Observer { t ->
            ViewUtils.showToast(getString(R.string.success_message_cancel))
            srlRefreshLoadmore.autoRefresh()
        })
        viewModel.searchKeyword.observe(this, androidx.lifecycle.Observer { t ->
            if (!TextUtils.isEmpty(t)) {
                val intent = Intent(Intent.ACTION_DIAL)
                // A value of 12345 becomes tel:12345; ACTION_DIAL opens the dialer without placing
                // the call.
                val data = Uri.parse("tel:$t")
                intent.data = data
                startActivity(intent)
            } else {
                ViewUtils.showToast(getString(R.string.tip_phone_empty))
            }
        })

        //相关状态
        viewModel.statusMessage.observe(this, androidx.lifecycle.Observer { s ->
            if (visible) {
                // Only a fragment marked visible shows the dialog, so two fragments on the same
                // view model do not both pop one.
                showDialog(s)
            }
        })
        //订单列表数据
        viewModel.pickOrderAssigned.observe(this, androidx.lifecycle.Observer { t ->
            if (t != null) {
                orderList.clear()
                orderList.addAll(t.list)
                adapterSign.notifyDataSetChanged()
                reloadOrdersFromCache()

                // Decided after the DistanceCalculator pass; zero rows show ivRefreshEmpty.
                if (orderList.size == 0) {
                    ivRefreshEmpty.visibility = View.VISIBLE
                } else {
                    ivRefreshEmpty.visibility = View.GONE
                }
            }
        })
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        visible = !hidden
        // Showing the fragment is what triggers its reload here, including the first one.
        if (!hidden) {
            srlRefreshLoadmore.autoRefresh()
        }
    }

    override fun onResume() {
        super.onResume()
        if (visible) {
            srlRefreshLoadmore.autoRefresh()
        }
    }

    fun requestReceiveList() {
        val item = BnPickOrderPram()
        // Asks only for TORECEIVE orders with no keyword filter, and refreshes the state counts as
        // well.
        item.pkbillState = "TORECEIVE"
        item.keyword = ""
        viewModel.loadAssignedPickOrders(item)
        viewModel.loadStateCount()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
