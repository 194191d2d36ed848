/*
 * Shows a paged list of orders fetched from "/ord/order/list", searchable by a typed or scanned
 * number and narrowed by an order-state popup or by a filter returned from a dialog. initData sets
 * permission-based visibility, wires every listener and ends with autoRefresh, whose handler
 * resets paging and flags and calls requestOrderList. requestOrderList builds its request from
 * fields shared with these handlers and subscribes OrderListCallback, which is given this
 * fragment. Scan input is handled only between onResume and onPause, tracked by resumed.
 */
package net.fenrevia.q5.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.DisposableFragment
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.libroot.ui.view.ViewClearEditText
import net.fenrevia.q5.AppContext
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterOrder
import net.fenrevia.q5.adapter.ItemActionListener
import net.fenrevia.q5.model.pram.BnChoosePram
import net.fenrevia.q5.model.resp.BnInfoMenu
import net.fenrevia.q5.model.resp.BnOrderResp
import net.fenrevia.q5.model.resp.BnOrderRespBean
import net.fenrevia.scanninglibrary.SoundPlayer

class OrderListFragment : DisposableFragment() {

    /**
     * Gates scan handling: the observer stays registered for the fragment's lifecycle but returns
     * early while this is false.
     */
    private var resumed = false
    /**
     * Built in initData over orders; lateinit, so any read before initData throws.
     */
    internal lateinit var adapterSign : AdapterOrder

    override fun getLayoutId(): Int {
        return R.layout.fragment_order_list
    }

    /**
     * The same list instance is handed to AdapterOrder and used to open details by position, so it
     * is shared by reference and, being val, is never replaced.
     */
    internal val orders = ArrayList<BnOrderRespBean>()
    private var jobNo: String? = null
    private var refNo: String? = null
    private var referenceNo: String? = null
    private var productCode: String? = null
    private var destName: String? = null
    private var withStatName: String? = null
    private var stateFilter: Int? = null
    private var membershipName: String? = null
    private var productName: String? = null

    /**
     * Set true for requests that start again from page 1 (pull-to-refresh, dialog filter result)
     * and false for load-more requests.
     */
    internal var refreshing = true
    /**
     * One-based page index: reset to 1 on refresh and on a dialog result, and incremented before
     * each load-more request.
     */
    var pageNum = 1
    private var pageSize = 20
    /**
     * When false, onLoadMore only ends the load animation without sending a request.
     */
    private var canLoadMore = true
    /**
     * Set true only when the filter dialog returns RESULT_OK and cleared by every pull-to-refresh,
     * so a manual refresh sends no dialog criteria even though choosePram keeps them.
     */
    private var hasChosenFilter = false

    /**
     * Passed to the filter dialog as "pram" so it opens with the last choice, then replaced by the
     * dialog's result.
     */
    var choosePram = BnChoosePram()


    /**
     * Kept in step with orderState by applyTypeFilter: true exactly when orderState is "", which
     * is also the starting state.
     */
    private var isAllState = true
    private var orderState : String = ""


    /**
     * The keyboard's search action starts a refresh, which resets to page 1 and reads etScanBill;
     * any other action returns false so default handling still runs.
     */
    private val editorActionListener = TextView.OnEditorActionListener { v, actionId, event ->
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            requireView().findViewById<SmartRefreshLayout>(R.id.srlRefreshLoadmore).autoRefresh()
            return@OnEditorActionListener true
        }
        false
    }

    /**
     * Subscribes to the scan hub with this fragment as lifecycle owner, after SoundPlayer.init
     * with the host activity.
     */
    private fun observeScanInput() {
        SoundPlayer.init(activity)
        AppContext.ScanEventHub.getInstance().observe(this, object : Observer<String> {
            override fun onChanged(value: String?) {
                if (!resumed) return
                // The !! throws if the hub ever delivers null.
                var value = value!!
                value = value.replace("\n", "").replace("\r", "")
                if (value == "") return
                // Keeps only the text before the first comma; for example "A123,5\r\n" becomes
                // "A123" after the line breaks are stripped.
                if (value.contains(",")) {
                    val splits = value.split(",")
                    value = splits[0]
                }
                val etScanBill = requireView().findViewById<EditText>(R.id.etScanBill)
                // A scan is applied only while the search field has focus; otherwise it is
                // dropped.
                if (etScanBill.isFocused) {
                    requireView().findViewById<ViewClearEditText>(R.id.etScanBill).setText(
                        value.replace("\r", "")
                    )
                    // Moves the cursor to the end of the scanned text before the refresh reads the
                    // field.
                    requireView().findViewById<ViewClearEditText>(R.id.etScanBill).setSelection(
                        requireView().findViewById<ViewClearEditText>(
                            R.id.etScanBill
                        ).length()
                    )
                    requireView().findViewById<SmartRefreshLayout>(R.id.srlRefreshLoadmore).autoRefresh()
                }
            }
        })
    }

    /**
     * Inflates a new popup on each call and shows it under the given view; the first five entries
     * map to fixed state codes and the sixth to "", which means all states.
     */
    private fun showTypeMenu(view: View) {
        val layoutInflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rootView = layoutInflater.inflate(R.layout.popup_type_menu, null)
        val popupWindow = PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        val tvPop1 = rootView.findViewById<TextView>(R.id.tvPop1)
        val tvPop2 = rootView.findViewById<TextView>(R.id.tvPop2)
        val tvPop3 = rootView.findViewById<TextView>(R.id.tvPop3)
        val tvPop4 = rootView.findViewById<TextView>(R.id.tvPop4)
        val tvPop5 = rootView.findViewById<TextView>(R.id.tvPop5)
        val tvPop6 = rootView.findViewById<TextView>(R.id.tvPop6)
        ViewUtils.setOnClick(tvPop1, object : Callback {
            override fun call() {
                // The tapped entry's own trimmed text becomes the label shown on tvType.
                applyTypeFilter(tvPop1.text.toString().trim(), "TOPR", popupWindow)
            }
        })
        ViewUtils.setOnClick(tvPop2, object : Callback {
            override fun call() {
                applyTypeFilter(tvPop2.text.toString().trim(), "TOPU", popupWindow)
            }
        })
        ViewUtils.setOnClick(tvPop3, object : Callback {
            override fun call() {
                applyTypeFilter(tvPop3.text.toString().trim(), "PUED", popupWindow)
            }
        })
        ViewUtils.setOnClick(tvPop4, object : Callback {
            override fun call() {
                applyTypeFilter(tvPop4.text.toString().trim(), "DAED", popupWindow)
            }
        })
        ViewUtils.setOnClick(tvPop5, object : Callback {
            override fun call() {
                applyTypeFilter(tvPop5.text.toString().trim(), "OKED", popupWindow)
            }
        })
        ViewUtils.setOnClick(tvPop6, object : Callback {
            override fun call() {
                applyTypeFilter(tvPop6.text.toString().trim(), "", popupWindow)
            }
        })

        popupWindow.showAsDropDown(view, 0, 0)
    }

    /**
     * Stores the chosen state, derives isAllState from it, closes the popup and starts a refresh
     * so page 1 is requested with the new state.
     */
    fun applyTypeFilter(str: String, type: String, popupWindow: PopupWindow) {
        val typeView = requireView().findViewById<TextView>(R.id.tvType)
        typeView.text = str
        orderState = type
        isAllState = type == ""
        popupWindow.dismiss()
        requireView().findViewById<SmartRefreshLayout>(R.id.srlRefreshLoadmore).autoRefresh()
    }

    /**
     * Returns the stored value, or "" when the key is absent or maps to null; a stored "" also
     * yields "".
     */
    fun resolveMapValue(key: String, map: HashMap<String, String>): String {
        return if (map[key] == "") "" else map[key] ?: ""
    }

    fun requestOrderList() {
        val pram: MutableMap<String, Any?> = HashMap()
        // Dialog criteria are sent only after a dialog result and until the next pull-to-refresh.
        if (hasChosenFilter) {
            pram["destIds"] = choosePram.destIds
            pram["productIds"] = choosePram.productIds
            pram["membershipId"] = choosePram.membershipId
            // state picks one date-range pair: "1" order time, "2" pickup time, "3" the da range;
            // any other value sends no date range.
            when(choosePram.state){
                "1" -> {
                    pram["orderDatetimeStart"] = choosePram.orderDatetimeStart
                    pram["orderDatetimeEnd"] = choosePram.orderDatetimeEnd
                }
                "2" -> {
                    pram["puDatetimeStart"] = choosePram.puDatetimeStart
                    pram["puDatetimeEnd"] = choosePram.puDatetimeEnd
                }
                "3" -> {
                    pram["daDatetimeStart"] = choosePram.daDatetimeStart
                    pram["daDatetimeEnd"] = choosePram.daDatetimeEnd
                }

            }
        }

        pram["pageNum"] = pageNum
        pram["pageSize"] = pageSize

        // The trimmed search text goes out as noList, and is empty when the field is blank.
        val EtNo = requireView().findViewById<ViewClearEditText>(R.id.etScanBill).text.toString()
        pram["noList"] = EtNo.trim()
        pram["orderState"] = orderState
        pram["isAll"] = isAllState

        // Names the fields requested for each order row.
        pram["queryFields"] = arrayOf(
            "jobno", "refno", "referenceno2", "referenceno", "productCode", "productName", "orderState",
            "destName", "withStatName", "membershipAccount", "membershipName", "orderDatetime", "isproblem", "isproblemAfter",
            "predPcs", "puPcs", "predWeig", "puWeig", "arTotalCharge"
        )

        // If postJson returns null, no request is sent and the list is left as it was.
        val observable = ApiClient.getInstance().postJson("/ord/order/list", pram) ?: return
        var callback: OrderListCallback? = null
        // The callback receives this fragment, giving it access to the internal orders, refreshing
        // and adapterSign.
        callback = OrderListCallback(null, this)
        observable.compose(RxTransformers.ioToMain())
            .compose(RxTransformers.parseObject(BnOrderResp::class.java))
            .subscribe(callback)

        // Registers the subscriber through DisposableFragment's addDisposable.
        addDisposable(callback!!)
    }

    override fun initData() {
        // Menu permissions are read as JSON from the cached "user_roles" entry.
        val btnmenu = CacheManager.getInstance().getString("user_roles")
        val listSimple: MutableList<BnInfoMenu> =
            JSON.parseArray(btnmenu, BnInfoMenu::class.java)
        val menuList: MutableList<BnInfoMenu> = ArrayList()
        var Order=false
        if (listSimple.isNotEmpty()) {
            for (bn in listSimple) {
                // Children of every "MMSAPP-ORDER" entry are collected; having any such entry
                // shows lyAll.
                if (bn.menuNo == "MMSAPP-ORDER") {
                    Order = true
                    menuList.addAll(bn.children)
                }
            }
        }

        if (Order) {
            requireView().findViewById<LinearLayout>(R.id.lyAll).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.lyAll).visibility = View.GONE
        }
        var haveRight = false
        for (bn in menuList) {
            if (bn.menuNo == "MMSAPP-OPS-012") {
                haveRight = true
            }
        }
        // Holding "MMSAPP-OPS-012" hides tvProblem with INVISIBLE, which keeps its layout space,
        // unlike the GONE used for lyAll.
        if (haveRight) {
            requireView().findViewById<TextView>(R.id.tvProblem).visibility = View.INVISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvProblem).visibility = View.VISIBLE
        }


        observeScanInput()



        ViewUtils.setOnClick(requireView().findViewById(R.id.tvProblem), ProblemNavigator)
        ViewUtils.setOnClick(requireView().findViewById(R.id.tvAdd), WaybillCreateNavigator)

        ViewUtils.setOnClick(requireView().findViewById(R.id.tvType), object : Callback {
            override fun call() {
                val typeView = requireView().findViewById<TextView>(R.id.tvType)
                showTypeMenu(typeView)
            }
        })

        ViewUtils.setOnClick(requireView().findViewById<LinearLayout>(R.id.lyChoose), object : Callback {
            override fun call() {
                // Request code 2000 is the one onActivityResult checks to take the dialog's
                // result.
                ARouter.getInstance()
                    .build("/zmrj/DialogOrderChoose")
                    .withSerializable("pram", choosePram)
                    .navigation(activity, 2000)
            }
        })

        ViewUtils.setOnClick(requireView().findViewById<TextView>(R.id.btCopy), object : Callback {
            override fun call() {
                requireView().findViewById<SmartRefreshLayout>(R.id.srlRefreshLoadmore).autoRefresh()
            }
        })

        requireView().findViewById<ViewClearEditText>(R.id.etScanBill).setOnEditorActionListener(editorActionListener)

        // Only action "0" is handled: it opens the detail screen with the order at that adapter
        // position.
        adapterSign = AdapterOrder(orders, object : ItemActionListener {
            override fun onItemAction(type: String, position: Int) {
                when (type) {
                    "0" -> {
                        ARouter.getInstance()
                            .build("/zmrj/OrderDetailActivity")
                            .withSerializable("bean", orders[position])
                            .navigation()
                    }
                }
            }
        })

        requireView().findViewById<RecyclerView>(R.id.rvSignLog).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rvSignLog).adapter = adapterSign

        // A refresh clears the search fields, drops the dialog filter and goes back to page 1; the
        // popup state filter is kept.
        requireView().findViewById<SmartRefreshLayout>(R.id.srlRefreshLoadmore).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                jobNo = ""
                refNo = ""
                referenceNo = ""
                productCode = ""
                destName = ""
                withStatName = ""
                membershipName = ""
                productName = ""
                stateFilter = null
                pageNum = 1
                refreshing = true
                hasChosenFilter = false
                requestOrderList()
                // The refresh animation ends as soon as the request is sent, not when its response
                // arrives.
                requireView().findViewById<SmartRefreshLayout>(R.id.srlRefreshLoadmore).finishRefresh(true)
            }
        })
        requireView().findViewById<SmartRefreshLayout>(R.id.srlRefreshLoadmore).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                if (canLoadMore) {
                    refreshing = false
                    // The page number is advanced before the request so requestOrderList sends the
                    // next page.
                    pageNum++
                    requestOrderList()
                    requireView().findViewById<SmartRefreshLayout>(R.id.srlRefreshLoadmore).finishLoadMore()
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.srlRefreshLoadmore).finishLoadMore()
                }
            }
        })

        // Triggers the first load through the refresh listener registered above.
        requireView().findViewById<SmartRefreshLayout>(R.id.srlRefreshLoadmore).autoRefresh()
    }

    override fun onResume() {
        super.onResume()
        resumed=true
    }

    override fun onPause() {
        super.onPause()
        resumed=false
    }



    /**
     * Handles the filter dialog's result: only RESULT_OK applies it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 2000: the filter dialog opened from lyChoose
        if (requestCode == 2000) {
            if (resultCode == Activity.RESULT_OK) {
                hasChosenFilter = true
                refreshing = true
                pageNum = 1
                // The cast throws if data is null or has no "pram" extra.
                choosePram = data?.getSerializableExtra("pram") as BnChoosePram
                requestOrderList()
                requireView().findViewById<SmartRefreshLayout>(R.id.srlRefreshLoadmore).finishRefresh()
                // The filter icon and label show the active look when any of the three date-range
                // starts is set; destination, product and membership choices do not change it.
                if (choosePram.orderDatetimeStart == null && choosePram.daDatetimeStart == null && choosePram.puDatetimeStart == null) {
                    requireView().findViewById<ImageView>(R.id.imChoose).setImageDrawable(activity.resources.getDrawable(R.drawable.sl_and))
                    requireView().findViewById<TextView>(R.id.tvChoose).setTextColor(activity.resources.getColor(R.color.color_999999))
                }else{
                    requireView().findViewById<ImageView>(R.id.imChoose).setImageDrawable(activity.resources.getDrawable(R.drawable.sl_add))
                    requireView().findViewById<TextView>(R.id.tvChoose).setTextColor(activity.resources.getColor(R.color.color_333333))
                }
            }
        }
    }
}
