/*
 * Shows a paged list of delivery bills filtered by a search key and one of three status tabs, with
 * per-status counts on the tab labels. Pull-to-refresh, tab clicks, the IME search action,
 * hardware scans, camera scan results and onResume all trigger autoRefresh, whose listener resets
 * paging and calls searchBills and loadCounts; the Enter key and load-more call searchBills
 * directly. Replies arrive through view-model LiveData observers that replace or extend the shared
 * bills list, as the refreshing flag decides, and then redraw the adapter. So refreshing and
 * pageNo must be set before each searchBills call.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_delivery.*
import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.libroot.util.requestInputFocus
import net.fenrevia.libroot.util.setOnClick
import net.fenrevia.q5.AppContext
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterDelivery
import net.fenrevia.q5.adapter.ItemActionListener
import net.fenrevia.q5.model.resp.BnCount
import net.fenrevia.q5.model.resp.BnDeliverySignBean
import net.fenrevia.q5.model.resp.BnDeliveryTotal
import net.fenrevia.q5.viewmodel.OrderImViewModel
import net.fenrevia.scanninglibrary.SoundPlayer

@Route(path = "/zmrj/DeliveryActivity")
class DeliveryActivity : ViewModelActivity<OrderImViewModel>() {


    /**
     * Latest counts for the TRANSFERED, SIGNED and ALL states, shown in tab_1 to tab_3; each
     * refresh resets them to 0 before loadCounts replies.
     */
    var tab1Count: Int = 0
    var tab2Count: Int = 0
    var tab3Count: Int = 0
    /**
     * True only between onResume and onPause; while false the scan observer drops every result, so
     * scans made while another screen is on top never reach this field.
     */
    var isForeground = false
        private set
    lateinit var adapterPro: AdapterDelivery
    private val scanRequestCode = 1012
    /**
     * Backing list handed to adapterPro; observers change it in place and then call
     * notifyDataSetChanged, so it must stay the same list object.
     */
    val bills = arrayListOf<BnDeliverySignBean>()

    /**
     * Status filter sent with each query, set to "1", "2" or "3" by the matching tab click.
     */
    var tabType = "1"

    override fun getLayoutId(): Int {
        return R.layout.activity_delivery
    }


    private fun observeScanResult() {
        SoundPlayer.init(this)
        AppContext.ScanEventHub.getInstance().observe(this, Observer<String> { result ->
            if (isForeground) {
                // Example: "AB123\r\n,x" becomes "AB123,x" once line breaks are removed, and then
                // "AB123" after the comma split; input that is empty after stripping is ignored.
                var resultData = result!!
                resultData = resultData.replace("\n", "")
                resultData = resultData.replace("\r", "")
                if (resultData == "") {
                    return@Observer
                }
                if (resultData.contains(",")) {
                    resultData = resultData.split(",")[0]
                }
                // The code is used only while the search field has focus; autoRefresh then runs
                // the refresh listener, which resets paging and searches.
                if (etScanBill.isFocused) {
                    etScanBill.setText(resultData.replace("\r", ""))
                    etScanBill.setSelection(etScanBill.length())
                    srlRefreshLoadmore.autoRefresh()
                }
            }
        })
    }

    /**
     * 搜索结果
     * */
    private fun searchBills() {
        val key = etScanBill.text.toString()
        viewModel.loadOrderState(key.trim(), tabType)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Key code 66 is Enter; acting only on ACTION_UP runs one search per press, and returning
        // true stops the field from also handling the key. Unlike a refresh, this path does not
        // reload the tab counts.
        if (event.keyCode == 66 && event.action == KeyEvent.ACTION_UP && etScanBill.hasFocus()) {
            refreshing = true
            pageNo = 1
            searchBills()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun initTitle(title: TextView?) {
        ARouter.getInstance().inject(this)
        viewModel = ViewModelProviders.of(this).get(OrderImViewModel::class.java)
        title?.let {
            it.text = getString(R.string.order_bill)
        }
    }

    /**
     * pageNo starts at 1 and goes up by one on each load-more; refreshing tells the deliveryTotal
     * observer to clear bills (true) or append (false); hasNextPage comes from the last reply and
     * gates load-more.
     */
    var pageNo: Int = 1
    private var hasNextPage: Boolean = true
    private var refreshing: Boolean = true

    @SuppressLint("CheckResult", "SetTextI18n", "NotifyDataSetChanged")
    override fun bindViewModel() {
        super.bindViewModel()
        // Focus starts in the search field because the scan observer fills it only while it is
        // focused.
        etScanBill.requestInputFocus()

        // Zero placeholders until the first countList reply arrives.
        tab_1.text = String.format(getString(R.string.tas_delivery_tab1), 0)
        tab_2.text = String.format(getString(R.string.tas_delivery_tab2), 0)
        tab_3.text = String.format(getString(R.string.tas_delivery_tab3), 0)
        imScan.setOnClick {
            ARouter.getInstance().build("/root/ScanActivity")
                .navigation(this, scanRequestCode)
        }
        observeScanResult()
        srlRefreshLoadmore.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                tab1Count = 0
                tab2Count = 0
                tab3Count = 0
                refreshing = true
                pageNo = 1
                searchBills()
                viewModel.loadCounts()
                // The spinner stops at once, before the requested data arrives.
                srlRefreshLoadmore.finishRefresh(true)
            }
        })

        srlRefreshLoadmore.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // With no next page, load-more only ends its animation.
                if (hasNextPage) {
                    refreshing = false
                    pageNo++
                    searchBills()
                    srlRefreshLoadmore.finishLoadMore()
                } else {
                    srlRefreshLoadmore.finishLoadMore()
                }
            }
        })

        viewModel.deliveryTotal.observe(this, Observer<BnDeliveryTotal> {
            // Example: 10 bills shown and a 10-item reply give 10 rows after a refresh but 20
            // after a load-more; the empty image shows only when the combined list is empty.
            if (refreshing) {
                bills.clear()
            }
            bills.addAll(it.list)
            hasNextPage = it.hasNextPage
            adapterPro.notifyDataSetChanged()
            rvRefreshLoadmore.visibility = View.VISIBLE
            if (bills.size == 0) {
                ivRefreshEmpty.visibility = View.VISIBLE
            } else {
                ivRefreshEmpty.visibility = View.GONE
            }
        })

        viewModel.countList.observe(this, Observer<Any> {
            // States other than the three listed are ignored, and a state missing from the reply
            // keeps its old count, which is 0 after a refresh.
            val list = it as List<BnCount>
            for (count: BnCount in list) {
                when (count.state) {
                    "TRANSFERED" -> {
                        tab1Count = count.count
                    }
                    "SIGNED" -> {
                        tab2Count = count.count
                    }
                    "ALL" -> {
                        tab3Count = count.count
                    }
                }
            }
            tab_1.text = String.format(getString(R.string.tas_delivery_tab1), tab1Count)
            tab_2.text = String.format(getString(R.string.tas_delivery_tab2), tab2Count)
            tab_3.text = String.format(getString(R.string.tas_delivery_tab3), tab3Count)
        })

        // Any emission clears the list and shows the empty image, whatever the text is.
        viewModel.stateText.observe(this, Observer<String> { str ->
            hideLoading()
            bills.clear()
            adapterPro.notifyDataSetChanged()
            ivRefreshEmpty.visibility = View.VISIBLE
            rvRefreshLoadmore.visibility = View.GONE
        })
        adapterPro = AdapterDelivery(bills, object : ItemActionListener {
            override fun onItemAction(type: String, position: Int) {
                when (type) {
                    "1" -> {//交付签收入口
                        // position indexes bills directly, so it must match the adapter's rows;
                        // the tapped bill is passed as the "bean" extra.
                        ARouter.getInstance().build("/zmrj/DeliverySignOpActivity").withSerializable("bean", bills[position] as Serializable).navigation(this@DeliveryActivity)
                    }
                }
            }
        })
        rvRefreshLoadmore.layoutManager = LinearLayoutManager(this)
        rvRefreshLoadmore.adapter = adapterPro
        etScanBill.setOnEditorActionListener(editorActionListener)


        //多状态查询条件
        tabType = "1"
        // The initial styling matches tabType "1": tab 1 is highlighted and the others are gray.
        tab_1.setTextColor(resources.getColor(R.color.text_color_blue))
        tab_1_line.visibility = View.VISIBLE
        tab_2.setTextColor(resources.getColor(R.color.text_color_gray))
        tab_2_line.visibility = View.INVISIBLE
        tab_3.setTextColor(resources.getColor(R.color.text_color_gray))
        tab_3_line.visibility = View.INVISIBLE


        // Each tab click sets the filter, highlights its own label and underline, grays the other
        // two, and then refreshes counts and the first page.
        lyTab1.setOnClick {
            tabType = "1"
            tab_1.setTextColor(resources.getColor(R.color.text_color_blue))
            tab_1_line.visibility = View.VISIBLE
            tab_2.setTextColor(resources.getColor(R.color.text_color_gray))
            tab_2_line.visibility = View.INVISIBLE
            tab_3.setTextColor(resources.getColor(R.color.text_color_gray))
            tab_3_line.visibility = View.INVISIBLE
            srlRefreshLoadmore.autoRefresh()
        }

        lyTab2.setOnClick {
            tabType = "2"
            tab_1.setTextColor(resources.getColor(R.color.text_color_gray))
            tab_1_line.visibility = View.INVISIBLE
            tab_2.setTextColor(resources.getColor(R.color.text_color_blue))
            tab_2_line.visibility = View.VISIBLE
            tab_3.setTextColor(resources.getColor(R.color.text_color_gray))
            tab_3_line.visibility = View.INVISIBLE
            srlRefreshLoadmore.autoRefresh()
        }

        lyTab3.setOnClick {
            tabType = "3"
            tab_1.setTextColor(resources.getColor(R.color.text_color_gray))
            tab_1_line.visibility = View.INVISIBLE
            tab_2.setTextColor(resources.getColor(R.color.text_color_gray))
            tab_2_line.visibility = View.INVISIBLE
            tab_3.setTextColor(resources.getColor(R.color.text_color_blue))
            tab_3_line.visibility = View.VISIBLE
            srlRefreshLoadmore.autoRefresh()

        }

    }

    /**
     * Only the IME search action is consumed; any other action returns false so the default
     * handling still runs.
     */
    private val editorActionListener = TextView.OnEditorActionListener { textView, id, keyEvent ->
        if (id == EditorInfo.IME_ACTION_SEARCH) {
            srlRefreshLoadmore.autoRefresh()
            true
        } else {
            false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a scan reply with result_type 1 and a non-empty result_string fills the field and
        // refreshes; other replies are ignored.
        if (requestCode == scanRequestCode && data != null &&
            data.extras != null &&
            data.extras!!.getInt("result_type") == 1
        ) {
            val result = data.extras!!.getString("result_string")
            if (!TextUtils.isEmpty(result)) {
                etScanBill.setText(result)
                srlRefreshLoadmore.autoRefresh()

            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops the scan observer from writing into the field while the screen is hidden.
        isForeground = false
    }

    override fun onResume() {
        super.onResume()
        isForeground = true
        // Reloads on every return, for example after the sign screen or the scanner closes, so
        // counts and the list are redrawn.
        srlRefreshLoadmore.autoRefresh()
    }
}
