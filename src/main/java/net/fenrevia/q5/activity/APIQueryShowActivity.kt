/*
 * Shows the results of a product price query. The query parameters arrive through the launching
 * intent, a summary of them is shown at the top, and ProductQueryViewModel is asked for the agent
 * list and the query results. Each result set is filtered, stamped with transit, destination and
 * delivery-agent details, grouped by author for the filter dialog, and copied into sourceProducts,
 * while displayedProducts backs the list adapter. The filter dialog rebuilds displayedProducts
 * from sourceProducts. The sort popup changes queryParam.sortType and runs the query again, so
 * every new result set clears any filter that was applied.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.BaseQuickAdapter

import java.util.ArrayList

import kotlinx.android.synthetic.main.page_search_show.*

import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterQudaoQuery
import net.fenrevia.q5.adapter.AdapterSortType
import net.fenrevia.q5.adapter.ItemActionListener
import net.fenrevia.q5.dialog.ApiFilterDialog
import net.fenrevia.q5.dialog.ApiFilterListener
import net.fenrevia.q5.model.pram.BnProQueryPram
import net.fenrevia.q5.model.resp.BnDaili
import net.fenrevia.q5.model.resp.BnProductDaleiResp
import net.fenrevia.q5.model.resp.BnProductQueryResp
import net.fenrevia.q5.model.resp.BnSimpleTable
import net.fenrevia.q5.model.resp.BnSimpleTableBean
import net.fenrevia.q5.viewmodel.ProductQueryViewModel

@Route(path = "/zmrj/APIQueryShowActivity")
class APIQueryShowActivity : ViewModelActivity<ProductQueryViewModel>() {

    /**
     * Filled from the "pram" extra by the inject call in initTitle, which replaces this default
     * instance.
     */
    @JvmField
    @Autowired(name = "pram")
    var queryParam = BnProQueryPram()

    @JvmField
    @Autowired(name = "list")
    var queryList: ArrayList<BnProductQueryResp>? = null

    lateinit var adapterPro: AdapterQudaoQuery
    /**
     * Backing list of adapterPro: rows are replaced in place and the adapter is told to refresh,
     * so this list is never reassigned.
     */
    val displayedProducts = ArrayList<BnProductQueryResp>()
    /**
     * Unfiltered copy of the last result set, holding the same item objects; the filter dialog
     * always starts from this list.
     */
    val sourceProducts = ArrayList<BnProductQueryResp>()
    private var goodsTypes = ArrayList<BnSimpleTableBean>()
    val sortTypes = ArrayList<BnSimpleTableBean>()
    val agents = ArrayList<BnDaili>()
    /**
     * Author groups with their row counts; after sorting, index 0 is always the "全部" (all) entry,
     * which the filter callback checks.
     */
    val authorGroups = ArrayList<BnProductDaleiResp>()
    val categoryNames = ArrayList<String>()

    override fun getLayoutId() = R.layout.page_search_show

    override fun initTitle(tvTitle: TextView?) {
        // Fills queryParam and queryList from the intent; bindViewModel reads queryParam, so this
        // has to run before it.
        ARouter.getInstance().inject(this)
        viewModel = ViewModelProviders.of(this).get(ProductQueryViewModel::class.java)
        tvTitle?.text = getString(R.string.api_result)
    }

    @SuppressLint("CheckResult", "SetTextI18n", "NotifyDataSetChanged")
    override fun bindViewModel() {
        super.bindViewModel()
        viewModel.loadAgentList()
        loadProducts()

        // Agents and results can arrive in either order, so delivery-agent code and name are
        // matched by id both here and in the results observer; whichever runs later fills them in.
        viewModel.agentList.observe(this, {
            val list = it as List<BnDaili>
            agents.clear()
            agents.addAll(list)
            for (item in displayedProducts) {
                for (agent in agents) {
                    if (agent.id != null && agent.id == item.deliveryAgentId) {
                        item.deliveryAgentCode = agent.agentCode
                        item.deliveryAgentName = agent.agentName
                    }
                }
            }
            adapterPro.notifyDataSetChanged()
        })

        // Reads the cached "simpletab" JSON and takes the "prd_sort_type" table's details as the
        // sort options; if several tables match, the last one wins.
        val simpleTab = JSON.parseArray(CacheManager.getInstance().getString("simpletab"), BnSimpleTable::class.java)
        for (tab in simpleTab) {
            if (tab.tableName == "prd_sort_type") {
                sortTypes.run {
                    clear()
                    plusAssign(tab.dtls)
                }
            }
        }

        // Shares the same list object as queryParam.goodsTypeList, so only entries with check set
        // go into the summary.
        goodsTypes = queryParam.goodsTypeList

        adapterPro = AdapterQudaoQuery(displayedProducts)
        // The position indexes displayedProducts, so the detail page gets the row as currently
        // filtered.
        adapterPro.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            ARouter.getInstance().build("/zmrj/APIQueryDetailActivity").withSerializable("bean", displayedProducts[position])
                    .navigation(this@APIQueryShowActivity)
        }

        // Maps the packing code to its tab label; an unknown code adds nothing to the summary.
        val packingType = when (queryParam.packing) {
            "PAK" -> getString(R.string.product_q_p_tab2)
            "WPX" -> getString(R.string.product_q_p_tab1)
            "DOC" -> getString(R.string.product_q_p_tab3)
            else -> ""
        }
        // Builds "/" plus each checked type name followed by "/"; with types A and B checked this
        // gives "/A/B/", and with none it gives "/".
        var typeStr = "/"
        for (type in goodsTypes) {
            if (type.check) typeStr += type.fieldName + "/"
        }
        var shaiXuan = "查询条件：$packingType$typeStr"

        // Each optional condition is added only when set, for example actual 12.5 appends
        // "/12.5KG"; pcs 0 and null or 0.0 weights are skipped.
        if (queryParam.reCity != "") shaiXuan += "/" + queryParam.reCity
        if (queryParam.reZip != "") shaiXuan += "/" + queryParam.reZip
        if (queryParam.pcs != 0) shaiXuan += "/" + queryParam.pcs+"件"
        if (queryParam.actual!=null && queryParam.actual!=0.0) shaiXuan += "/" + queryParam.actual + "KG"
        if (queryParam.volcbm!=null && queryParam.volcbm!=0.0) shaiXuan += "/" + queryParam.volcbm + "CBM"

        tvInfo.text = shaiXuan
        tvDest.text = "${queryParam.agentName}/${queryParam.destName}"
        gvList.layoutManager = LinearLayoutManager(this@APIQueryShowActivity)
        gvList.adapter = adapterPro
        tvType.text = queryParam.sortTypeName
        // Tapping the condition summary closes this screen.
        ViewUtils.setOnClick(tvInfo) { finish() }
        ViewUtils.setOnClick(lyType) { showSortPopup(tvType) }

        // An empty result only shows the empty image and leaves the earlier rows, groups and
        // categories untouched.
        viewModel.productQueryResults.observe(this, {
            val response = it as List<BnProductQueryResp>
            if (response.isEmpty()) {
                ivRefreshEmpty.visibility = View.VISIBLE
                gvList.visibility = View.GONE
            } else {
                ivRefreshEmpty.visibility = View.GONE
                gvList.visibility = View.VISIBLE
                val filteredItems = ArrayList<BnProductQueryResp>()
                tvChoose.setTextColor(resources.getColor(R.color.app_theme))
                for (item in response) {
                    // Only rows with an empty exception and a non-zero standard total charge are
                    // kept.
                    if (item.exception=="" && item.totalChargeStandard != 0.0) {
                        filteredItems += item
                    }
                }

                // 按作者分组并统计数量
                authorGroups.clear()
                // The linked set removes duplicate names and keeps first-seen order for the
                // groups.
                val authorNames = linkedSetOf<String>()
                for (item in filteredItems) {
                    authorNames += item.authorName
                }

                for (name in authorNames) {
                    val group = BnProductDaleiResp()
                    group.authorName = name
                    group.count = 0
                    authorGroups += group
                }

                for (item in filteredItems) {
                    for (group in authorGroups) {
                        if (item.authorName == group.authorName) {
                            group.count = (group.count.toInt() + 1)
                        }
                    }
                }

                // 添加全部选项
                val totalGroup = BnProductDaleiResp()
                totalGroup.authorName = "全部"
                totalGroup.isCheck = true
                totalGroup.count = filteredItems.size

                authorGroups.add(0, totalGroup)
                authorGroups.sortWith(CountDescComparator)

                displayedProducts.clear()
                categoryNames.clear()
                displayedProducts.addAll(filteredItems)

                for (item in displayedProducts) {
                    item.transCangName = queryParam.agentName
                    item.transCangNo = queryParam.agentCode
                    item.destName = queryParam.destName
                    item.destNo = queryParam.destCode
                    for (agent in agents) {
                        if (agent.id != null && agent.id == item.deliveryAgentId) {
                            item.deliveryAgentCode = agent.agentCode
                            item.deliveryAgentName = agent.agentName
                        }
                    }
                    // Collects the distinct non-empty category names in first-seen order; "全部" is
                    // then put in front at index 0.
                    if (item.productCategoryName != "" && !categoryNames.contains(item.productCategoryName)) {
                        categoryNames += item.productCategoryName
                    }
                }

                categoryNames.add(0, "全部")
                sourceProducts.clear()
                sourceProducts.plusAssign(displayedProducts)
                adapterPro.notifyDataSetChanged()
            }
        })

        ViewUtils.setOnClick(tvChoose) {
            ApiFilterDialog(this@APIQueryShowActivity, authorGroups, categoryNames, object : ApiFilterListener {
                // The author choice is read from isCheck on authorGroups itself, the list handed
                // to the dialog, not from lsPro. If the total entry is checked, every author
                // passes.
                override fun onApiFilterSelected(lsPro: ArrayList<BnProductDaleiResp>, leiMu: String) {
                    displayedProducts.clear()
                    val allItems = ArrayList<BnProductQueryResp>()

                    for (item in sourceProducts) {
                        if (!authorGroups[0].isCheck) {
                            for (group in authorGroups) {
                                if (item.authorName == group.authorName && group.isCheck) {
                                    allItems += item
                                }
                            }
                        } else {
                            allItems += item
                        }
                    }

                    for (item in allItems) {
                        // An empty leiMu means no category restriction; otherwise only rows with
                        // exactly that category name remain.
                        if (leiMu != "") {
                            if (item.productCategoryName == leiMu) displayedProducts += item
                        } else {
                            displayedProducts += item
                        }
                    }

                    tvChoose.setTextColor(resources.getColor(R.color.red))
                    adapterPro.notifyDataSetChanged()
                }
            }).show()
        }
    }

    // 按数量降序
    private object CountDescComparator : Comparator<BnProductDaleiResp> {
        override fun compare(resp0: BnProductDaleiResp, resp1: BnProductDaleiResp) = resp1.count.compareTo(resp0.count)
    }

    /**
     * Shows the loading indicator and starts the query. Results come back through the
     * productQueryResults observer. This runs on start and after every sort change.
     */
    fun loadProducts() {
        showLoading(getString(R.string.loading))
        viewModel.queryProduct(queryParam)
    }

    /**
     * Drop-down list of sortTypes under the given view. Picking one shows its name, stores its
     * fieldNo as queryParam.sortType, runs the query again and closes the popup.
     */
    private fun showSortPopup(view: View) {
        val layoutInflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView = layoutInflater.inflate(R.layout.page_select_sorttype, null)
        val typeRecyclerView = popupView.findViewById<RecyclerView>(R.id.rvSignLog)
        val popupWin = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        val typeAdapter = AdapterSortType(sortTypes, object : ItemActionListener {
            override fun onItemAction(type: String, position: Int) {
                tvType.text = sortTypes[position].fieldName
                queryParam.sortType = sortTypes[position].fieldNo
                loadProducts()
                popupWin.dismiss()
            }
        })

        typeRecyclerView.layoutManager = LinearLayoutManager(this@APIQueryShowActivity)
        typeRecyclerView.adapter = typeAdapter
        popupWin.showAsDropDown(view, 0, 0)
    }
}
