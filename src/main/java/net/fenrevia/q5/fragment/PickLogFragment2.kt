/*
 * Shows a pull-to-refresh list of pick orders in the PICKUPED state, using a view model that the
 * hosting PickActivity also owns. A pull, a return to visibility or a resume while visible calls
 * requestOrders. When results arrive, the pickOrderPending observer replaces the list, swaps in
 * the DistanceCalculator result and toggles the empty image. Other observers show toasts, open the
 * dialer, or show a dialog only while the fragment is visible.
 */
package net.fenrevia.q5.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import kotlinx.android.synthetic.main.fragment_sign_log.*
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
class PickLogFragment2 : ViewModelFragment<PickOrderViewModel2>() {


    override fun getLayoutId(): Int {
        return R.layout.fragment_sign_log
    }

    private val orders = arrayListOf<BnPickOrderRespBean>()
    /**
     * Set only in onHiddenChanged and starts false, so onResume and status dialogs do nothing
     * until the fragment has been un-hidden once.
     */
    private var visible = false
    private lateinit var adapterSign:AdapterPickLog


    override fun initViews() {
        // Scoped to the activity, so state is shared with PickActivity. The cast throws if the
        // fragment has any other host.
        viewModel = ViewModelProviders.of(activity as PickActivity).get(PickOrderViewModel2::class.java)
    }

    override fun initData() {
        super.initData()
        srlRefreshLoadmore.setOnRefreshListener(object : com.scwang.smart.refresh.layout.listener.OnRefreshListener {
            override fun onRefresh(it: com.scwang.smart.refresh.layout.api.RefreshLayout) {
                requestOrders()
                // The refresh is marked finished as soon as the request starts, not when the data
                // arrives.
                srlRefreshLoadmore.finishRefresh(true)
            }
        })
        // The adapter shares the orders list, so every change to that list needs
        // notifyDataSetChanged. Action "0" opens the detail screen for the order at position i.
        adapterSign = AdapterPickLog(orders, "3", object : ItemActionListener {
            override fun onItemAction(type: String, i: Int) {
                when (type) {
                    "0" -> {// 单据详情
                        ARouter.getInstance().build("/zmrj/PickBillDetailActivity")
                                .withSerializable("bean", orders[i]).navigation()
                    }
                }
            }

        })
        rvSignLog.layoutManager = LinearLayoutManager(activity)
        rvSignLog.adapter = adapterSign
        // Every query message shows the empty-result toast and then starts a new refresh.
        viewModel.queryMessage.observe(this, Observer {
            ViewUtils.showToast(getString(R.string.query_empty))
            srlRefreshLoadmore.autoRefresh()
        })
        // Here the value is a phone number: a non-empty one opens the dialer with a tel: URI, and
        // an empty or null one shows a toast.
        viewModel.searchKeyword.observe(this, Observer { phone->
            if (!TextUtils.isEmpty(phone)) {
                val intent = Intent(Intent.ACTION_DIAL)
                val data = Uri.parse("tel:$phone")
                intent.data = data
                startActivity(intent)
            } else {
                ViewUtils.showToast(getString(R.string.no_phone))
            }
        })
        viewModel.statusMessage.observe(this, Observer {
            if (visible) {
                showDialog(it)
            }
        })
        viewModel.pickOrderPending.observe(this, Observer {
            // A null result is ignored, so the previous list stays on screen.
            if (it != null) {
                orders.clear()
                orders.addAll(it.list)
                adapterSign.notifyDataSetChanged()
                refreshOrders()
                if (orders.size == 0) {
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
        if (visible) {
            srlRefreshLoadmore.autoRefresh()
        }
    }

    override fun onResume() {
        super.onResume()
        if (visible) {
            srlRefreshLoadmore.autoRefresh()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun requestOrders() {
        val pram = BnPickOrderPram()
        // Always requests PICKUPED orders with an empty keyword.
        pram.pkbillState = "PICKUPED"
        pram.keyword = ""
        viewModel.loadPendingPickOrders(pram)
        viewModel.loadStateCount()
    }


    private fun refreshOrders() {
        val listx = DistanceCalculator.calculateUserDistances(orders)
        // An empty result from the calculator leaves orders in the order the server returned them.
        if (!listx.isEmpty()) {

            orders.clear()
            orders.addAll(listx)
        }
        adapterSign.notifyDataSetChanged()
    }
}
