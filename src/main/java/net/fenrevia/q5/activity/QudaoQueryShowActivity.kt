/*
 * Shows the results of a product query that arrives through route extras, with a summary line of
 * the query, a sortable result list and an agent/category filter dialog. Setup in bindViewModel
 * asks the view model for agents and products, then observes both results. Each product batch is
 * screened, tagged with agent and route names, and tallied per agent. The tallies feed the filter
 * dialog. The full screened batch is kept in filteredProducts, while products holds what the
 * adapter currently displays. Choosing a sort type changes queryParam.sortType and refetches,
 * which rebuilds every list.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import kotlinx.android.synthetic.main.activity_qudao_query_show.*
import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterQudaoQuery
import net.fenrevia.q5.adapter.AdapterSortType
import net.fenrevia.q5.adapter.ItemActionListener
import net.fenrevia.q5.dialog.ApiProductListener
import net.fenrevia.q5.dialog.ProductTypeDialog
import net.fenrevia.q5.model.pram.BnProQueryPram
import net.fenrevia.q5.model.resp.BnDaili
import net.fenrevia.q5.model.resp.BnProductDaleiResp
import net.fenrevia.q5.model.resp.BnProductQueryResp
import net.fenrevia.q5.model.resp.BnSimpleTable
import net.fenrevia.q5.model.resp.BnSimpleTableBean
import net.fenrevia.q5.viewmodel.AgentViewModel

@Route(path = "/zmrj/QudaoQueryShowActivity")
class QudaoQueryShowActivity : ViewModelActivity<AgentViewModel>() {
    /**
     * Bound to products, which is changed in place, so each change must be followed by
     * notifyDataSetChanged.
     */
    lateinit var adapter: AdapterQudaoQuery

    @JvmField
    @Autowired(name = "list")
    var productList: ArrayList<BnProductQueryResp> = ArrayList()

    /**
     * Holds the query criteria. The sort popup rewrites its sortType, and every reloadProducts
     * call sends it again.
     */
    @JvmField
    @Autowired(name = "pram")
    var queryParam: BnProQueryPram = BnProQueryPram()
    val products = ArrayList<BnProductQueryResp>()
    /**
     * Snapshot of the last screened batch; the filter dialog always filters from here, so choosing
     * again does not narrow an already filtered list.
     */
    val filteredProducts = ArrayList<BnProductQueryResp>()
    private var goodsTypes = ArrayList<BnSimpleTableBean>()
    val sortTypes = ArrayList<BnSimpleTableBean>()
    val agents = ArrayList<BnDaili>()
    /**
     * Per-agent result counts shown in the filter dialog; index 0 must stay the leading entry
     * built in the product observer.
     */
    val agentStats = ArrayList<BnProductDaleiResp>()
    /**
     * Distinct non-empty category names of the current batch, in first-seen order.
     */
    val categoryNames = ArrayList<String>()
    override fun initTitle(tv: TextView?) {
        // Fills the @Autowired fields from the launching route's extras, replacing their empty
        // defaults.
        ARouter.getInstance().inject(this)
        viewModel = ViewModelProviders.of(this).get(AgentViewModel::class.java)
        tv?.text = getString(R.string.search_results)
    }

    @SuppressLint("CheckResult", "SetTextI18n", "NotifyDataSetChanged")
    override fun bindViewModel() {
        super.bindViewModel()
        viewModel.loadAgents()
        reloadProducts()
        // Copies agent code and name onto already loaded products whose deliveryAgentId matches an
        // agent id, for whichever of the two results arrives later.
        viewModel.agentList.observe(this, Observer {
            agents.clear()
            agents.addAll(it)
            products.forEach { product ->
                agents.forEach { agent ->
                    if (agent.id == product.deliveryAgentId) {
                        product.deliveryAgentCode = agent.agentCode
                        product.deliveryAgentName = agent.agentName
                    }
                }
            }
            adapter.notifyDataSetChanged()
        })
        // Reads cached lookup tables from the "simpletab" key and keeps only the entries of the
        // "prd_sort_type" table as sort choices.
        JSON.parseArray(
            CacheManager.getInstance().getString("simpletab"),
            BnSimpleTable::class.java
        ).forEach {
            if ("prd_sort_type" == it.tableName) {
                sortTypes.clear()
                sortTypes.addAll(it.dtls)
            }
        }
        goodsTypes = queryParam.goodsTypeList
        adapter = AdapterQudaoQuery(products)
        adapter.setOnItemClickListener { _, _, position ->
            ARouter.getInstance().build("/zmrj/QudaoQueryDetailActivity").withSerializable("bean", products[position]).navigation(this)
        }
        // Packing codes other than the three listed contribute an empty segment.
        var source = when(queryParam.packing) {
            "WPX" -> {
                getString(R.string.product_q_p_tab1)
            }
            "PAK" -> {
                getString(R.string.product_q_p_tab2)
            }
            "DOC" -> {
                getString(R.string.product_q_p_tab3)
            }
            else -> {
                ""
            }
        }
        // Example: packing "PAK", checked types A and B, reCity X, pcs 3 give the label, then tab2
        // text "/A/B/", then "/X/3件"; a trailing slash plus the appended "/" yields a double
        // slash.
        source += "/"
        goodsTypes.forEach {
            if (it.check) {
                source += "${it.fieldName}/"
            }
        }
        source = "查询条件：$source"
        if (queryParam.reCity != "") {
            source += "/${queryParam.reCity}"
        }
        if (queryParam.reZip != "") {
            source += "/${queryParam.reZip}"
        }
        if (queryParam.pcs != 0) {
            source += "/${queryParam.pcs}件"
        }
        // Weight and volume are nullable; both null and zero are left out of the summary.
        if (queryParam.actual != null && queryParam.actual != 0.0) {
            source += "/${queryParam.actual}KG"
        }
        if (queryParam.volcbm != null && queryParam.volcbm != 0.0) {
            source += "/${queryParam.volcbm}CBM"
        }
        tvInfo.text = source
        tvDest.text = "${queryParam.agentName}/${queryParam.destName}"
        gvList.layoutManager = LinearLayoutManager(this)
        gvList.adapter = adapter
        tvType.text = queryParam.sortTypeName
        // Tapping the summary row closes the screen so the query can be edited.
        ViewUtils.setOnClick(lyInfo
        ) {
            finish()
        }
        ViewUtils.setOnClick(lyType
        ) {
            showSortPopup(tvType)
        }

        // An empty batch only swaps in the empty placeholder; products and the tallies keep their
        // previous contents.
        viewModel.productList.observe(this, Observer {
            if (it.isEmpty()) {
                ivRefreshEmpty.visibility = View.VISIBLE
                gvList.visibility = View.GONE
            } else {
                ivRefreshEmpty.visibility = View.GONE
                gvList.visibility = View.VISIBLE
                val protmp = ArrayList<BnProductQueryResp>()
                tvChoose.setTextColor(resources.getColor(R.color.blue_chaxun))
                it.forEach { p ->
                    agents.forEach { agent ->
                        if (agent.id == p.deliveryAgentId) {
                            p.deliveryAgentCode = agent.agentCode
                            p.deliveryAgentName = agent.agentName
                        }
                    }
                    // Only rows with an empty exception string and a non-zero standard charge are
                    // kept; all later steps work on this screened list.
                    if ("" == p.exception && p.totalChargeStandard != 0.0) {
                        protmp.add(p)
                    }
                }
                agentStats.clear()
                // LinkedHashSet gives one tally entry per agent name in first-seen order; a null
                // name is stored as an empty string.
                val set = LinkedHashSet<String?>()
                protmp.forEach { p ->
                    set.add(p.deliveryAgentName)
                }
                set.forEach { s ->
                    val pt = BnProductDaleiResp()
                    pt.deliveryAgentName = s ?: ""
                    pt.count = 0
                    agentStats.add(pt)
                }
                // Example: agents P, Q, P give P=2 and Q=1.
                protmp.forEach {
                    agentStats.forEach { ast ->
                        if (it.deliveryAgentName == ast.deliveryAgentName) {
                            ast.count = ast.count + 1
                        }
                    }
                }
                // leading "all agents" entry, selected by default
                val pt = BnProductDaleiResp()
                // Its count is the screened total, e.g. 3 for P, Q, P.
                pt.deliveryAgentName = "全部"
                pt.isCheck = true
                pt.count = protmp.size
                agentStats.add(0, pt)
                // Sorted by count, descending. The leading entry's count is the total, so no entry
                // can exceed it. On a tie the stable sort keeps the entry inserted at index 0
                // first, which the filter at agentStats[0] relies on.
                agentStats.sortWith(Comparator<BnProductDaleiResp> { l, r ->  r.count.compareTo(l.count)})
                products.clear()
                categoryNames.clear()
                products.addAll(protmp)
                // Every row is stamped with the route's transit and destination names and codes
                // from queryParam before the detail screen can be opened.
                products.forEach { p ->
                    p.transCangName = queryParam.agentName
                    p.transCangNo = queryParam.agentCode
                    p.destName = queryParam.destName
                    p.destNo = queryParam.destCode
                    agents.forEach { agent ->
                        if (agent.id == p.deliveryAgentId) {
                            p.deliveryAgentCode = agent.agentCode
                            p.deliveryAgentName = agent.agentName
                        }
                    }
                    if ("" != p.productCategoryName) {
                        if (!categoryNames.contains(p.productCategoryName)) {
                            categoryNames.add(p.productCategoryName)
                        }
                    }
                }
                filteredProducts.clear()
                filteredProducts.addAll(products)
                adapter.notifyDataSetChanged()
            }
        })
        ViewUtils.setOnClick(tvChoose
        ) {
            // The dialog receives agentStats itself, so check states it sets are read back through
            // that list in the callback.
            ProductTypeDialog(this, agentStats, categoryNames, object: ApiProductListener {
                override fun onApiProductSelected(lsPro: ArrayList<BnProductDaleiResp>, leiMu: String) {
                    products.clear()
                    val tmp = ArrayList<BnProductQueryResp>()
                    //筛选代理商
                    filteredProducts.forEach {
                        // When the leading entry is unchecked, a row passes once for each checked
                        // agent entry with its name; when it is checked, every row passes.
                        if (!agentStats[0].isCheck) {
                            agentStats.forEach { ast ->
                                if (it.deliveryAgentName == ast.deliveryAgentName && ast.isCheck) {
                                    tmp.add(it)
                                }
                            }
                        } else {
                            tmp.add(it)
                        }
                    }
                    // An empty leiMu means no category filter; otherwise only exact category
                    // matches are shown.
                    tmp.forEach {
                        if ("" != leiMu) {
                            if (it.productCategoryName == leiMu) {
                                products.add(it)
                            }
                        } else {
                            products.add(it)
                        }
                    }
                    // The colour change marks that a filter is applied; a new product batch resets
                    // it to the query colour.
                    tvChoose.setTextColor(resources.getColor(R.color.text_blue))
                    adapter.notifyDataSetChanged()
                }
            }).show()
        }
    }

    /**
     * Builds a fresh focusable popup under the given view on each call, listing sortTypes.
     */
    private fun showSortPopup(view: View) {
        val inflater =
            getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView = inflater.inflate(R.layout.layout_spinner_drop_down_item, null)
        val gvList = popupView.findViewById<RecyclerView>(R.id.gv_list)
        val popupWindow =
            PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true)
        val adapter = AdapterSortType(sortTypes, object: ItemActionListener {
            override fun onItemAction(action: String, position: Int) {
                // Selection updates the visible label and the query's sort field, then refetches;
                // the product observer rebuilds the lists for the new order.
                tvType.text = sortTypes[position].fieldName
                queryParam.sortType = sortTypes[position].fieldNo

                reloadProducts()
                popupWindow.dismiss()
            }
        })
        gvList.layoutManager = LinearLayoutManager(this)
        gvList.adapter = adapter
        popupWindow.showAsDropDown(view, 0, 0)
    }

    /**
     * Shows a loading message and asks the view model for products; results arrive through the
     * productList observer.
     */
    fun reloadProducts() {
        showLoading(getString(R.string.loading2))
        viewModel.loadProducts(queryParam)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_qudao_query_show
    }
}
