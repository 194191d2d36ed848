/*
 * Shows the priced products returned for a stored query, with a summary of that query, a sort
 * picker and a filter by delivery agent and by category. bindViewModel starts agent loading and
 * the first cost query, and LiveData observers fill agents and products as results arrive. Each
 * query result is filtered and tagged with agent codes and names. It is then copied into
 * originalProducts and counted into agentStats and categoryNames, which the filter dialog reads to
 * rebuild products from originalProducts. Picking a sort type writes it into queryParam and reruns
 * the same query.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_query_show.*

import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.setOnClick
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
import net.fenrevia.q5.viewmodel.AgentProductViewModel

@Route(path = "/zmrj/QudaoQueryShowActivityTwo")
class QudaoQueryShowActivityTwo : ViewModelActivity<AgentProductViewModel>() {

    /**
     * Filled by inject from the "pram" extra; its fields drive the summary text, the sort label
     * and every cost query.
     */
    @Autowired(name = "pram")
    @JvmField
    var queryParam: BnProQueryPram = BnProQueryPram()

    /**
     * Assigned by inject only when the "list" extra is present.
     */
    @Autowired(name = "list")
    lateinit var queryList: ArrayList<BnProductQueryResp>

    lateinit var adapterPro: AdapterQudaoQuery

    /**
     * Rows currently shown; the adapter holds this same list, so it is cleared and refilled in
     * place, never replaced.
     */
    val products = ArrayList<BnProductQueryResp>()
    /**
     * Full filtered result of the last query; the filter dialog rebuilds products from it, so
     * filters applied one after another never lose rows.
     */
    val originalProducts = ArrayList<BnProductQueryResp>() // 原始数据
    private var goodsTypeList: ArrayList<BnSimpleTableBean> = ArrayList()

    /**
     * Sort options from the cached "prd_sort_type" table; the popup reads name and number from
     * them by position.
     */
    val sortTypes = ArrayList<BnSimpleTableBean>()
    val agents = ArrayList<BnDaili>()
    /**
     * One entry per distinct delivery agent name plus a leading "全部" entry, each with a product
     * count; the dialog works on these entries.
     */
    val agentStats = ArrayList<BnProductDaleiResp>()
    /**
     * Distinct non-empty category names in first-seen order, offered as the category filter.
     */
    val categoryNames = ArrayList<String>()

    override fun getLayoutId(): Int {
        return R.layout.activity_query_show
    }

    override fun initTitle(tvTitle: TextView?) {
        // Fills queryParam and queryList from the intent extras through the router's injector.
        ARouter.getInstance().inject(this)
        viewModel = ViewModelProviders.of(this).get(AgentProductViewModel::class.java)
        tvTitle?.text = getString(R.string.qudao_query_title)
    }

    @SuppressLint("CheckResult", "SetTextI18n", "NotifyDataSetChanged")
    override fun bindViewModel() {
        super.bindViewModel()
        // Results arrive only through the observers registered below; LiveData also delivers a
        // value already set at the moment an observer is registered.
        viewModel.loadAgents()
        queryProducts()

        // When agents arrive after products, this pass copies agent code and name onto rows
        // already shown, matching deliveryAgentId to agent id; a row with no match keeps its
        // previous values.
        viewModel.agents.observe(this, Observer {
            agents.clear()
            agents.addAll(it)
            for (product in products) {
                for (agent in agents) {
                    if (agent.id == product.deliveryAgentId) {
                        product.deliveryAgentCode = agent.agentCode
                        product.deliveryAgentName = agent.agentName
                    }
                }
            }
            adapterPro.notifyDataSetChanged()
        })

        // 查价工具里（按渠道过滤）的排序
        val simples = JSON.parseArray(CacheManager.getInstance().getString("simpletab"), BnSimpleTable::class.java)
        // Only tables named prd_sort_type are used; if several match, the last one wins, because
        // each match clears the list first.
        for (simple in simples) {
            if (simple.tableName == "prd_sort_type") {
                sortTypes.clear()
                sortTypes.addAll(simple.dtls)
            }
        }
        goodsTypeList = queryParam.goodsTypeList
        adapterPro = AdapterQudaoQuery(products)
        // Opens the detail screen with the tapped row of products, the same list the adapter
        // shows, so positions line up.
        adapterPro.setOnItemClickListener { _, _, position ->
            ARouter.getInstance()
                .build("/zmrj/QudaoQueryDetailActivityTwo")
                .withSerializable("bean", products[position] as Serializable)
                .navigation(this)
        }
        var boxInfo = "" // 包装名称
        // An unknown packing code leaves boxInfo empty, so the summary goes straight to the
        // categories.
        when (queryParam.packing) {
            "PAK" -> boxInfo = getString(R.string.product_q_p_tab2)
            "DOC" -> boxInfo = getString(R.string.product_q_p_tab3)
            "WPX" -> boxInfo = getString(R.string.product_q_p_tab1)
        }
        // Checked types are joined between slashes, e.g. checked A and B give "/A/B/"; with none
        // checked it stays "/".
        var categorys = "/"
        for (goodsType in goodsTypeList) {
            if (goodsType.check) {
                categorys += goodsType.fieldName + "/"
            }
        }

        // Optional parts are appended only when set: empty strings, zero pieces and null or zero
        // weight and volume are skipped, e.g. pcs 3 and actual 12.5 add "/3件/12.5KG".
        var temp = "查询条件：$boxInfo$categorys"
        if (queryParam.reCity != "") {
            temp += "/${queryParam.reCity}"
        }
        if (queryParam.reZip != "") {
            temp += "/${queryParam.reZip}"
        }
        if (queryParam.pcs != 0) {
            temp += "/${queryParam.pcs}件"
        }
        if (queryParam.actual != null && queryParam.actual != 0.0) {
            temp += "/${queryParam.actual}KG"
        }
        if (queryParam.volcbm != null && queryParam.volcbm != 0.0) {
            temp += "/${queryParam.volcbm}CBM"
        }
        tvInfo.text = temp
        tvDest.text = "${queryParam.agentName}/${queryParam.destName}"
        gvList.layoutManager = LinearLayoutManager(this)
        gvList.adapter = adapterPro
        tvType.text = queryParam.sortTypeName
        lyInfo.setOnClick {
            finish()
        }
        lyType.setOnClick {
            // 排序
            onSortClicked(tvType)
        }
        //查询报价成功之后的数据
        viewModel.productQueries.observe(this, Observer {
            // An empty result shows the empty image and hides the list, but leaves products,
            // agentStats and categoryNames as they were.
            if (it.isNotEmpty()) {
                ivRefreshEmpty.visibility = View.GONE
                gvList.visibility = View.VISIBLE

                // 获取异常描述为空的数据
                val productQuerise = ArrayList<BnProductQueryResp>()
                // The primary color marks the filter button as unfiltered; applying a filter
                // switches it to colorPrimary70.
                val color = resources.getColor(R.color.colorPrimary)
                tvChoose.setTextColor(color)
                for (product in it) {
                    // Only products with an empty exception and a nonzero standard charge are
                    // kept; every later count and list uses this subset.
                    if (product.exception == "" && product.totalChargeStandard != 0.0) {
                        productQuerise.add(product)
                    }
                }

                // 筛选：按照运营商名称筛选产品
                agentStats.clear()
                // LinkedHashSet drops duplicate agent names but keeps the order in which they
                // first appear.
                val agentNames = LinkedHashSet<String>()
                for (product in productQuerise) {
                    for (agent in agents) {
                        if (agent.id == product.deliveryAgentId) {
                            product.deliveryAgentCode = agent.agentCode
                            product.deliveryAgentName = agent.agentName
                        }
                    }
                    agentNames.add(product.deliveryAgentName) //按照运营商筛选
                }
                for (agentName in agentNames) {
                    val stat = BnProductDaleiResp()
                    stat.deliveryAgentName = agentName
                    stat.count = 0
                    agentStats.add(stat)
                }

                // 计算每个运营商的产品数量
                for (product in productQuerise) {
                    // Counts are tallied by name, so agents that share a name share one entry;
                    // e.g. names X, Y, X give X=2 and Y=1.
                    for (stat in agentStats) {
                        if (product.deliveryAgentName == stat.deliveryAgentName) {
                            stat.count += 1
                        }
                    }
                }

                // 默认选择全部 + 排序第一个
                val all = BnProductDaleiResp()
                all.deliveryAgentName = "全部"
                all.isCheck = true
                // Its count is the total, which no agent count exceeds. The stable sort keeps it
                // ahead of ties, so it stays at index 0, where the filter callback looks for it.
                all.count = productQuerise.size
                agentStats.add(0, all)
                // 按照数量降序排序
                agentStats.sortWith(Comparator { o1, o2 -> o2.count.compareTo(o1.count) })

                // products and originalProducts hold the same objects, so the fields set below
                // show up in both.
                products.clear()
                categoryNames.clear()
                products.addAll(productQuerise)
                for (product in products) {
                    // Route and destination fields come from queryParam, not from the response.
                    product.transCangName = queryParam.agentName
                    product.transCangNo = queryParam.agentCode
                    product.destName = queryParam.destName
                    product.destNo = queryParam.destCode
                    for (agent in agents) {
                        if (agent.id == product.deliveryAgentId) {
                            product.deliveryAgentCode = agent.agentCode
                            product.deliveryAgentName = agent.agentName
                        }
                    }

                    // 不重复的雷母名称
                    if (product.productCategoryName != "" && !categoryNames.contains(
                            product.productCategoryName
                        )
                    ) {
                        // Empty category names are left out, and contains keeps each name once in
                        // first-seen order.
                        categoryNames.add(product.productCategoryName)
                    }
                }
                // 缓存数据
                originalProducts.clear()
                // This snapshot is the source for every later filter.
                originalProducts.addAll(products)
                adapterPro.notifyDataSetChanged()

            } else {
                ivRefreshEmpty.visibility = View.VISIBLE
                gvList.visibility = View.GONE
            }
        })

        //产品类型的点击
        tvChoose.setOnClick {
            // The dialog gets the live agentStats and categoryNames lists; the callback reads
            // isCheck from agentStats, not from lsPro.
            ProductTypeDialog(this, agentStats, categoryNames, object : ApiProductListener {
                override fun onApiProductSelected(lsPro: ArrayList<BnProductDaleiResp>, leiMu: String) {
                    // 产品类型筛选
                    products.clear()
                    val temp1 = ArrayList<BnProductQueryResp>()
                    for (product in originalProducts) {
                        // With "全部" unchecked, a product is kept when a checked entry carries its
                        // agent name; with it checked, every product passes.
                        if (!agentStats[0].isCheck) { // 没有选择全部（则进行运营商筛选）
                            for (stat in agentStats) {
                                if (product.deliveryAgentName == stat.deliveryAgentName && stat.isCheck) {
                                    temp1.add(product) // 加入临时数据
                                }
                            }
                        } else {
                            // 选择了全部
                            temp1.add(product) // 加入临时数据
                        }
                    }
                    // 产品类型可能为全部
                    for (product in temp1) {
                        // An empty leiMu means all categories; otherwise only rows whose
                        // productCategoryName equals leiMu exactly are kept.
                        if (leiMu != "") {
                            // 没有选择全部
                            if (product.productCategoryName == leiMu) {
                                products.add(product)// 加入产品
                            }
                        } else {
                            products.add(product) // 全部 则跳过筛选
                        }
                    }

                    val color = resources.getColor(R.color.colorPrimary70)
                    tvChoose.setTextColor(color)

                    // products is rebuilt in place from originalProducts, so each filter starts
                    // from the full result and not from the last filtered view.
                    adapterPro.notifyDataSetChanged()
                }
            }).show()
        }
    }

    /**
     * Opens a focusable popup listing sortTypes under the given view. Picking an entry sets the
     * label and queryParam.sortType, reruns the query and closes the popup. The productQueries
     * observer then rebuilds products and agentStats, which resets any agent or category filter.
     */
    private fun onSortClicked(view: View) {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val root = inflater.inflate(R.layout.item_sort, null)
        val rv = root.findViewById<RecyclerView>(R.id.rvSignLog)
        val window = PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        val sortTypeAdapter = AdapterSortType(sortTypes, object : ItemActionListener { // 排序类型adapter
            override fun onItemAction(type: String, position: Int) {
                tvType.text = sortTypes[position].fieldName
                queryParam.sortType = sortTypes[position].fieldNo
                queryProducts()
                window.dismiss()
            }
        })
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = sortTypeAdapter
        window.showAsDropDown(view, 0, 0)
    }

    /**
     * Shows the loading indicator and requests costs for the current queryParam; the result comes
     * back through the productQueries observer.
     */
    fun queryProducts() {
        //预查询中的产品查询
        showLoading(getString(R.string.blank_loading))
        viewModel.queryProductCost(queryParam)
    }
}
