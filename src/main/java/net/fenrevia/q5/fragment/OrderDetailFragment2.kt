/*
 * Shows one order's detail inside OrderDetailActivity, sharing that activity's OrderViewModel2 so
 * loads started by selectOrder reach this fragment's observers. initData decides from a cached
 * permission list whether the weight can be edited, then subscribes to the order detail, product
 * info, update result and error, and line list streams. selectOrder uses the viewModel set in
 * initViews, so it must run after the fragment's views exist. A weight edit goes out through
 * updateOrderWeight, and its outcome only clears the loading indicator.
 */
package net.fenrevia.q5.fragment

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import java.text.DecimalFormat
import net.fenrevia.libroot.base.ViewModelFragment
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.activity.OrderDetailActivity
import net.fenrevia.q5.adapter.AdapterOrderDan
import net.fenrevia.q5.dialog.AmountCallback
import net.fenrevia.q5.dialog.AmountDialog
import net.fenrevia.q5.model.resp.BnOrderRespBean
import net.fenrevia.q5.viewmodel.OrderViewModel2

class OrderDetailDanFragment : ViewModelFragment<OrderViewModel2>() {

    private val items: ArrayList<BnOrderRespBean> = arrayListOf()
    private lateinit var adapterSign: AdapterOrderDan
    /**
     * Order whose lines and detail are shown. It is a default-constructed bean until selectOrder
     * sets it, and its id is the target of a weight update.
     */
    var selectedOrder: BnOrderRespBean = BnOrderRespBean()
    /**
     * Latest weight from the order detail, used as the starting value of the amount dialog.
     */
    var actualWeight = 0.0
    /**
     * Set once any cached permission matches, and never reset within this fragment.
     */
    private var canChange: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_order_detail
    }

    override fun initViews() {
        viewModel = ViewModelProviders.of(activity as OrderDetailActivity).get(
            OrderViewModel2::class.java
        )
    }

    override fun initData() {
        super.initData()

        // The cached value is a JSON array of permission strings, parsed into a list of String.
        val listSimple = JSON.parseArray(
            CacheManager.getInstance().getString("user_permission"),
            String::class.java
        )
        // Only users holding this permission may edit the weight
        if (!listSimple.isEmpty()) {
            for (s: String in listSimple) {
                if (s == "MMSAPP-ORDER-001-001") {
                    canChange = true
                }
            }
        }

        if (canChange) {
            requireView().findViewById<ImageView>(R.id.imChange).visibility = View.VISIBLE
            ViewUtils.setOnClick(requireView().findViewById<LinearLayout>(R.id.lyChange)) {
                AmountDialog(activity, actualWeight, object : AmountCallback {
                    override fun onConfirmed(dialogPlate: AmountDialog, weight: Double) {
                        showLoading(getString(R.string.tip_loading))
                        // The field shows the entered weight at once. The arResult or arError
                        // observer later clears the loading indicator, and arError only shows a
                        // toast.
                        viewModel.updateOrderWeight(selectedOrder.id, weight)
                        requireView().findViewById<TextView>(R.id.tvSFWeig).text = weight.toString()
                    }
                }).show()
            }
        } else {
            requireView().findViewById<ImageView>(R.id.imChange).visibility = View.GONE
        }

        adapterSign = AdapterOrderDan(items)
        requireView().findViewById<RecyclerView>(R.id.rvSignLog).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rvSignLog).adapter = adapterSign

        // Observers are tied to viewLifecycleOwner, so they are dropped with the view. This one
        // also keeps actualWeight in step for the dialog.
        viewModel.orderDetail.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<TextView>(R.id.tvJobno).text = it.jobno
            requireView().findViewById<TextView>(R.id.tvCan).text = it.referenceno
            requireView().findViewById<TextView>(R.id.tvSFWeig).text = it.apWeig.toString()
            requireView().findViewById<TextView>(R.id.tvProduct).text =
                it.productCode + "/" + it.productName
            requireView().findViewById<TextView>(R.id.tvPcs).text = it.puPcs.toString()
            actualWeight = it.apWeig
        })

        viewModel.productInfo.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<TextView>(R.id.tvPcsJin).text = it.pcsRuleCarryName
            requireView().findViewById<TextView>(R.id.tvRule).text = it.ruleFlipName
            requireView().findViewById<TextView>(R.id.tvChai).text = it.divSize.toString()
            requireView().findViewById<TextView>(R.id.tvPsJin).text = it.ruleCarryName
        })


        viewModel.arResult.observe(viewLifecycleOwner, Observer {
            this.hideLoading()
        })
        viewModel.arError.observe(viewLifecycleOwner, Observer {
            this.hideLoading()
            ViewUtils.showToast(it)
        })


        // Each response replaces the list contents in place, so the adapter keeps the same backing
        // list it was built with.
        viewModel.orderResp.observe(viewLifecycleOwner, Observer {
            items.clear()
            items.addAll(it.list)
            adapterSign.notifyDataSetChanged()

            // An empty list writes 0KG into all three totals instead of formatting sums.
            if (items.size == 0) {
                requireView().findViewById<TextView>(R.id.tvTotal1).text =
                    String.format(getString(R.string.order_dan_total1), "0KG")
                requireView().findViewById<TextView>(R.id.tvTotal2).text =
                    String.format(getString(R.string.order_dan_total2), "0KG")
                requireView().findViewById<TextView>(R.id.tvTotal3).text =
                    String.format(getString(R.string.order_dan_total3), "0KG")
            } else {
                var ta = 0.0
                var tb = 0.0
                var tc = 0.0

                // Sums three quantities over every line: puActual goes to tvTotal1, puVol to
                // tvTotal2 and puWeig to tvTotal3.
                for (ss: BnOrderRespBean in items) {
                    ta += ss.puActual
                    tc += ss.puVol

                    tb += ss.puWeig
                }

                // Shows up to three decimals and drops trailing zeros. Lines with puActual 1.5 and
                // 2.25 give ta 3.75, shown as 3.75KG, and a sum of 12.0 shows as 12KG.
                val df = DecimalFormat("#.###")
                requireView().findViewById<TextView>(R.id.tvTotal1).text = String.format(
                    getString(R.string.order_dan_total1),
                    df.format(ta) + "KG"
                )
                requireView().findViewById<TextView>(R.id.tvTotal2).text = String.format(
                    getString(R.string.order_dan_total2),
                    df.format(tc) + "KG"
                )
                requireView().findViewById<TextView>(R.id.tvTotal3).text = String.format(
                    getString(R.string.order_dan_total3),
                    df.format(tb) + "KG"
                )
            }
        })

    }

    /**
     * Loads the lines and detail by order id and the product info by productId. The results arrive
     * through the observers set up in initData.
     */
    fun selectOrder(bn: BnOrderRespBean) {
        selectedOrder = bn
        viewModel.loadNoPageList(bn.id)
        viewModel.loadOrderDetail(selectedOrder.id)
        viewModel.loadProductInfo(selectedOrder.productId)
    }


    override fun onDestroyView() {
        super.onDestroyView()

    }
}
