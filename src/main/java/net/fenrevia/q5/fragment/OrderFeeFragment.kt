/*
 * Shows the fees of one order as a list with summary totals, and lets the user add, change,
 * delete, audit or revoke the audit of a fee. The fragment shares OrderArDetailViewModel with the
 * host OrderDetailActivity, so it only asks that model to load or change data and redraws when its
 * LiveData fire. bindOrder must be called before anything else: it stores the order whose id every
 * later request uses and starts the first load. Every finished add, change, delete, audit or
 * revoke reloads both the fee list and the totals.
 */
package net.fenrevia.q5.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.android.synthetic.main.fragment_order_fee_list.*
import net.fenrevia.libroot.base.ViewModelFragment
import net.fenrevia.libroot.util.setOnClick
import net.fenrevia.libroot.util.showToast
import net.fenrevia.q5.R
import net.fenrevia.q5.activity.OrderDetailActivity
import net.fenrevia.q5.adapter.AdapterOrderFeeTwo
import net.fenrevia.q5.adapter.ViewActionListener
import net.fenrevia.q5.model.resp.BnOrderDetailFee
import net.fenrevia.q5.model.resp.BnOrderRespBean
import net.fenrevia.q5.viewmodel.OrderArDetailViewModel

class OrderFeeFragment : ViewModelFragment<OrderArDetailViewModel>() {

    /**
     * Backing list handed to the adapter; it is refilled in place, never replaced, so the adapter
     * always sees current rows.
     */
    private val feeList = arrayListOf<BnOrderDetailFee>()
    private lateinit var adapterSign: AdapterOrderFeeTwo
    /**
     * Holds an empty bean until bindOrder runs, so its id is only meaningful after that call.
     */
    var orderBean = BnOrderRespBean()
        private set
        get
    override fun getLayoutId(): Int {
        return R.layout.fragment_order_fee_list
    }

    override fun initViews() {
        // The model is scoped to the activity, not to this fragment, so it fails with a cast error
        // under any other host.
        viewModel = ViewModelProviders.of(activity as OrderDetailActivity).get(OrderArDetailViewModel::class.java)
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        super.initData()

        adapterSign = AdapterOrderFeeTwo(feeList, object : ViewActionListener {
            // Only action type "0" is handled; it picks which variant of the row menu to open.
            override fun onViewAction(type: String, index: Int, view: View) {
                when (type) {
                    "0" -> {
                        when {
                            // The checks run in order, so an unaudited fee gets menu "1" even if
                            // it is also TOBILLING; a fee in neither state opens no menu.
                            feeList[index].auditState == "N" -> openFeeMenu(view, "1", index)
                            feeList[index].billingState == "TOBILLING" -> openFeeMenu(view, "2", index)
                            else -> {
                                when (feeList[index].writeoffState) {
                                    "TOWRITEOFF" -> {
                                    }
                                    "WIRTEOFFED" -> {
                                    }
                                    else -> {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        })
        // Opens the add-fee screen with request code 1001, which onActivityResult watches to
        // reload the data.
        tvAdd.setOnClick {
            ARouter.getInstance()
                    .build("/zmrj/DialogFeeAdd")
                    .withInt("id", orderBean.id)
                    .withInt("orderId", orderBean.id)
                    .navigation(activity, 1001)
        }
        rvSignLog.layoutManager = LinearLayoutManager(activity)
        rvSignLog.adapter = adapterSign
        // The activity is the lifecycle owner, so these observers stay registered while the
        // activity lives.
        viewModel.feeList.observe(activity, object : Observer<List<BnOrderDetailFee>> {
            override fun onChanged(t: List<BnOrderDetailFee>) {
                // Clears the list and then adds every item, so a full redraw of the rows is
                // needed.
                feeList.clear()
                feeList.addAll(t)
                adapterSign.notifyDataSetChanged()
            }
        })
        viewModel.fee.observe(activity, object : Observer<BnOrderDetailFee> {
            override fun onChanged(t: BnOrderDetailFee) {
                tvYs.text = t.arTotalCharge.toString()
                tvCb.text = t.scTotalCharge.toString()
                // Profit is receivable minus cost, e.g. 500.0 - 300.0 gives 200.0.
                val profit = t.arTotalCharge - t.scTotalCharge
                tvMl.text = profit.toString()
                tvTotal1.text = "${t.arTotalCharge}CNY"
                tvTotal2.text = "${getString(R.string.text_fee_)}${t.arTotalCharge}"
                // A zero cost would make the rate divide by zero, so "--" is shown.
                if (t.scTotalCharge == 0.0){
                    tvMll.text = "--"
                } else {
                    // Rate is (cost - ap - sp) / cost * 100; e.g. cost 200, ap 50, sp 30 gives 120
                    // / 200 * 100 = 60.0, shown as "60.00".
                    val ll = ((t.scTotalCharge - t.apTotalCharge - t.spTotalCharge) / t.scTotalCharge) * 100.toDouble()
                    tvMll.text = BigDecimal(ll.toString()).setScale(2, RoundingMode.HALF_UP).toString()
                }
            }
        })
        // Fires after the delete requested through loadDetail, then reloads the list and the
        // totals.
        viewModel.detailResult.observe(activity, object : Observer<String> {
            override fun onChanged(t: String?) {
                showToast("删除成功")
                viewModel.loadAllFees(orderBean.id)
                viewModel.loadFee(orderBean.id)
            }
        })
        viewModel.auditResult.observe(activity, object : Observer<String> {
            override fun onChanged(t: String?) {
                showToast("审核成功")
                viewModel.loadAllFees(orderBean.id)
                viewModel.loadFee(orderBean.id)
            }
        })
        viewModel.cancelResult.observe(activity, object : Observer<String> {
            override fun onChanged(t: String?) {
                showToast("撤销审核成功")
                viewModel.loadAllFees(orderBean.id)
                viewModel.loadFee(orderBean.id)
            }
        })
        // Any error message from the model is shown as a toast.
        viewModel.errorMsg.observe(activity, ToastObserver)
    }

    /**
     * 弹出浮动面板
     */
    private fun openFeeMenu(view: View, type: String, index: Int) {
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val windowLayout = inflater.inflate(R.layout.pop_fee_menu, null)
        // Content sized popup, created as focusable.
        val windowPop = PopupWindow(
                windowLayout, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true
        )
        val change = windowLayout.findViewById<TextView>(R.id.tvPopChange)
        val delete = windowLayout.findViewById<TextView>(R.id.tvPopDelete)
        val audit = windowLayout.findViewById<TextView>(R.id.tvPopAudit)
        val revokeAudit = windowLayout.findViewById<TextView>(R.id.tvPopRevokeAudit)

        val lyPop1 = windowLayout.findViewById<LinearLayout>(R.id.lyPop1)
        val lyPop2 = windowLayout.findViewById<LinearLayout>(R.id.lyPop2)
        val lyPop3 = windowLayout.findViewById<LinearLayout>(R.id.lyPop3)
        val lyPop4 = windowLayout.findViewById<LinearLayout>(R.id.lyPop4)

        // Type "1" hides the fourth section, type "2" hides the first three; any other type shows
        // all four.
        when (type) {
            "1" -> lyPop4.visibility = View.GONE
            "2" -> {
                lyPop1.visibility = View.GONE
                lyPop2.visibility = View.GONE
                lyPop3.visibility = View.GONE
            }
        }

        // index is read at click time, so it points at whichever fee holds that position once the
        // list has been refreshed.
        change.setOnClick {
            ARouter.getInstance()
                    .build("/zmrj/DialogFeeChange")
                    .withInt("id", feeList[index].id)
                    .withInt("orderId", orderBean.id)
                    .navigation(activity, 1002)
            // The popup closes as soon as the change screen is opened with request code 1002.
            windowPop.dismiss()
        }

        delete.setOnClick {
            // Cancel only closes the dialog and leaves the popup open; confirm sends the delete
            // through loadDetail with the order and fee ids.
            showIconDialog("温馨提示", resources.getDrawable(R.drawable.icon_mobile), "真的删除当前笔应收费用吗？",
                    "取消", DeleteCancelListener, "确定", object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, which: Int) {
                    viewModel.loadDetail(orderBean.id, feeList[index].id)
                    windowPop.dismiss()
                }
            })

        }

        audit.setOnClick {
            showIconDialog("温馨提示", resources.getDrawable(R.drawable.icon_mobile), "真的审核当前笔应收费用吗？",
                    "取消", AuditCancelListener, "确定", object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, which: Int) {

                    // The outcome comes back through auditResult, which reloads the data.
                    viewModel.audit(orderBean.id, feeList[index].id)
                    windowPop.dismiss()
                }
            })

        }

        revokeAudit.setOnClick {
            showIconDialog("温馨提示", resources.getDrawable(R.drawable.icon_mobile), "真的撤销审核当前笔应收费用吗？",
                    "取消", RevokeAuditCancelListener, "确定", object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, which: Int) {

                    // The outcome comes back through cancelResult, which reloads the data.
                    viewModel.cancelAudit(orderBean.id, feeList[index].id)
                    windowPop.dismiss()
                }
            })

        }
        // Shows the menu just below the tapped row view, with no offset.
        windowPop.showAsDropDown(view, 0, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK from the add (1001) or change (1002) screen reloads; other results are
        // ignored.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            viewModel.loadAllFees(orderBean.id)
            viewModel.loadFee(orderBean.id)
        }
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            viewModel.loadAllFees(orderBean.id)
            viewModel.loadFee(orderBean.id)
        }
    }


    /**
     * Uses the fragment's views, so it must be called after the view is created.
     */
    fun bindOrder(bn: BnOrderRespBean) {
        this.orderBean = bn
        // In states TOPR and TOPU adding is hidden, with its space kept, and no data is loaded, so
        // the list and totals are left as they are.
        if (orderBean.orderState == "TOPR" || orderBean.orderState == "TOPU"){
            tvAdd.visibility = View.INVISIBLE
        } else {
            tvAdd.visibility = View.VISIBLE
            tvTotal1.text = "${orderBean.arTotalCharge}CNY"
            tvTotal2.text = "${getString(R.string.text_fee_)}${orderBean.arTotalCharge}"
            // The weight gets a "KG" suffix and is put into the format string resource.
            tvTotal3.text = String.format(getString(R.string.order_fee_total_weig), "${orderBean.puWeig}KG")
            viewModel.loadAllFees(orderBean.id)
            viewModel.loadFee(orderBean.id)
        }
    }

    /**
     * Shows each error string from the model as a toast.
     */
    private object ToastObserver : Observer<String>{
        override fun onChanged(t: String) {
            showToast(t)
        }
    }

    /**
     * Each cancel listener only closes its dialog; no request is sent.
     */
    private object DeleteCancelListener : DialogInterface.OnClickListener{
        override fun onClick(di: DialogInterface, which: Int) {
            di.dismiss()
        }
    }

    private object AuditCancelListener : DialogInterface.OnClickListener{
        override fun onClick(di: DialogInterface, which: Int) {
            di.dismiss()
        }
    }

    private object RevokeAuditCancelListener : DialogInterface.OnClickListener{
        override fun onClick(di: DialogInterface, which: Int) {
            di.dismiss()
        }
    }

    /**
     * Adds nothing to the base class teardown.
     */
    override fun onDestroyView() {
        super.onDestroyView()

    }
}
