/*
 * Shows the list of received pick orders, taken from the PickOrderViewModel2 instance shared
 * across PickActivity, and lets the user open an order or unassign its dispatch. A refresh calls
 * loadOrders, which asks for orders in the "RECEIVED" state, and the pickOrderCancelled observer
 * refills pickOrders, reorders it through refreshAdapter and toggles the empty image. When an
 * unassign reports an error, the error dialog offers a forced unassign of the row saved in
 * selectedPosition. Each result observer shows a toast and starts another refresh, so the rows
 * always come from the view model.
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
import kotlinx.android.synthetic.main.fragment_refresh_loadmore.*
import net.fenrevia.libroot.base.ViewModelFragment
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.activity.PickActivity
import net.fenrevia.q5.adapter.AdapterPickLog
import net.fenrevia.q5.adapter.ItemActionListener
import net.fenrevia.q5.model.pram.BnPickOrderPram
import net.fenrevia.q5.model.resp.BnPickOrderResp
import net.fenrevia.q5.model.resp.BnPickOrderRespBean
import net.fenrevia.q5.util.DistanceCalculator
import net.fenrevia.q5.viewmodel.PickOrderViewModel2

/**
 * pickOrders is shared with the adapter by reference, so each change to it is followed by a notify
 * call.
 */
@SuppressLint("ValidFragment")
class PickReceivedFragment() : ViewModelFragment<PickOrderViewModel2>() {

    private val pickOrders = ArrayList<BnPickOrderRespBean>()
    private lateinit var adapterSign: AdapterPickLog
    /**
     * Stays false until onHiddenChanged first reports the fragment as shown, and it gates the
     * onResume refresh and the statusMessage dialog.
     */
    private var visible: Boolean = false
    /**
     * Index into pickOrders of the row whose unassign was last confirmed, read again by the
     * unassignDispatchError retry.
     */
    var selectedPosition: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.fragment_refresh_loadmore
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initData() {
        super.initData()
        // The refresh finishes at once, and the rows change only when pickOrderCancelled delivers
        // data. Each autoRefresh call in this class comes back through this listener.
        srlRefreshLoadmore.setOnRefreshListener {
            loadOrders()
            srlRefreshLoadmore.finishRefresh(true)
        }
        adapterSign =
            AdapterPickLog(pickOrders, "2", object : ItemActionListener {
                override fun onItemAction(type: String, position: Int) {
                    when (type) {
                        "0" -> {
                            ARouter.getInstance().build("/zmrj/PickBillDetailActivity")
                                .withSerializable("bean", pickOrders.get(position))
                                .navigation()
                        }
                        "2" -> {
                            // The position is stored before unassignDispatch so that a forced
                            // retry after an error targets the same order.
                            showDismissDialog(
                                null,
                                getString(R.string.can_cancel_pick_send),
                                getString(R.string.str_confirm),
                                getString(R.string.str_cancel),
                                { _, _ ->
                                    selectedPosition = position
                                    viewModel.unassignDispatch(pickOrders.get(position).id)
                                }
                            )
                        }
                    }
                }
            })
        rvSignLog.layoutManager = LinearLayoutManager(activity)
        rvSignLog.adapter = adapterSign

        // These observers share the activity-scoped view model, so an event posted there reaches
        // every fragment observing the same field. Each one shows a toast and reloads the list.
        viewModel.unassignResult
            .observe(this, object : Observer<String> {
                override fun onChanged(t: String?) {
                    ViewUtils.showToast(getString(R.string.send_success))
                    srlRefreshLoadmore.autoRefresh()
                }
            })

        viewModel.unassignError
            .observe(this, object : Observer<String> {
                override fun onChanged(t: String?) {
                    ViewUtils.showToast(getString(R.string.can_not_send))
                    srlRefreshLoadmore.autoRefresh()
                }
            })

        viewModel.forceUnassignResult
            .observe(this, object : Observer<String> {
                override fun onChanged(t: String?) {
                    ViewUtils.showToast(getString(R.string.can_not_send))
                    srlRefreshLoadmore.autoRefresh()
                }
            })

        viewModel.unassignDispatchError
            .observe(this, object : Observer<String> {
                override fun onChanged(t: String?) {
                    // The error text becomes the dialog body, and confirming calls
                    // forceUnassignPickOrder for the order at selectedPosition.
                    showDismissDialog(
                        null,
                        t,
                        getString(R.string.str_confirm),
                        getString(R.string.str_cancel),
                        { _, _ ->
                            viewModel.forceUnassignPickOrder(pickOrders.get(selectedPosition).id)
                        }
                    )
                }
            })


        viewModel.searchKeyword
            .observe(this, object : Observer<String> {
                override fun onChanged(t: String?) {
                    // A non-empty value opens the dialer with a "tel:" URI and places no call. A
                    // null or empty value only shows a toast.
                    if (!TextUtils.isEmpty(t)) {
                        val intent = Intent(Intent.ACTION_DIAL)
                        intent.data = Uri.parse("tel:" + t)
                        startActivity(intent)
                    } else {
                        ViewUtils.showToast(getString(R.string.s_no_phone))
                    }
                }
            })
        viewModel.statusMessage.observe(this, object :
            Observer<String> {
            override fun onChanged(t: String?) {
                // Only the visible fragment shows the status dialog, even though every fragment
                // observing it receives the value.
                if (visible) {
                    showDialog(t)
                }
            }
        })
        viewModel.pickOrderCancelled.observe(
            this,
            object : Observer<BnPickOrderResp> {
                override fun onChanged(t: BnPickOrderResp?) {
                    if (t != null) {
                        // Replace, notify, reorder through refreshAdapter, then set the empty
                        // image from the final size: 0 rows show it and 2 rows hide it. A null
                        // response is ignored.
                        pickOrders.clear()
                        pickOrders.addAll(t.list)
                        adapterSign.notifyDataSetChanged()
                        refreshAdapter()
                        if (pickOrders.size == 0) {
                            ivRefreshEmpty.visibility = View.VISIBLE
                        } else {
                            ivRefreshEmpty.visibility = View.GONE
                        }
                    }
                }
            }
        )
    }

    // Replaces the list with its sorted copy unless sorting yields nothing
    private fun refreshAdapter() {
        // The notify below runs whether or not the list was replaced, so the adapter always
        // redraws.
        val sortList = DistanceCalculator.calculateUserDistances(pickOrders)
        if (!sortList.isEmpty()) {
            pickOrders.clear()
            pickOrders.addAll(sortList)
        }
        adapterSign.notifyDataSetChanged()
    }

    override fun initViews() {
        // The cast requires PickActivity as the host, and viewModel has to be set before initData
        // registers its observers.
        viewModel = ViewModelProviders.of(
            activity as PickActivity
        ).get(PickOrderViewModel2::class.java)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Becoming visible triggers a reload, and being hidden only clears the flag.
        visible = !hidden
        if (!hidden) {
            srlRefreshLoadmore.autoRefresh()
        }
    }

    override fun onResume() {
        super.onResume()
        // A resume reloads the list only once the fragment has been shown through onHiddenChanged.
        if (visible) {
            srlRefreshLoadmore.autoRefresh()
        }
    }

    fun loadOrders() {
        val pickOrderPram = BnPickOrderPram()
        // The state is fixed and the keyword is always blank here, so the list is not filtered by
        // search. Results arrive later through pickOrderCancelled, and the state counts are
        // requested as well.
        pickOrderPram.pkbillState = "RECEIVED"
        pickOrderPram.keyword = ""
        viewModel.loadCancelledPickOrders(pickOrderPram)
        viewModel.loadStateCount()
    }
}
