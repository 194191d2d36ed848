package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import java.io.Serializable
import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.LogUtil
import net.fenrevia.libroot.util.setOnClick
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterProductQuery
import net.fenrevia.q5.adapter.AdapterSortType
import net.fenrevia.q5.adapter.ItemActionListener
import net.fenrevia.q5.dialog.ProductFilterDialog
import net.fenrevia.q5.dialog.ProductFilterListener
import net.fenrevia.q5.model.pram.BnProQueryPram
import net.fenrevia.q5.model.resp.BnProductDaleiResp
import net.fenrevia.q5.model.resp.BnProductQueryResp
import net.fenrevia.q5.model.resp.BnSimpleTable
import net.fenrevia.q5.model.resp.BnSimpleTableBean
import net.fenrevia.q5.model.resp.BnTransCang
import net.fenrevia.q5.viewmodel.TransitProductViewModel

/**
 * 产品查询结果展示Activity
 * 展示已排序的产品列表、支持筛选、排序操作
 */
@Route(path = "/zmrj/ProductQueryShowActivity")
class ProductQueryShowActivity : ViewModelActivity<TransitProductViewModel>() {

    override fun getLayoutId(): Int
        = R.layout.activity_product_query_show

    // 自动注入的查询参数
    @JvmField
    @Autowired(name = "pram")
    var query: BnProQueryPram = BnProQueryPram()

    // 自动注入的产品结果列表
    @JvmField
    @Autowired(name = "list")
    var productList: ArrayList<BnProductQueryResp>? = null

    lateinit var adapter: AdapterProductQuery

    val results = ArrayList<BnProductQueryResp>()
    val baseResults = ArrayList<BnProductQueryResp>()
    private lateinit var goodsTypes: ArrayList<BnSimpleTableBean>
    val sortTypes = ArrayList<BnSimpleTableBean>()
    val transCangs = ArrayList<BnTransCang>()
    val productCategories = ArrayList<BnProductDaleiResp>()
    val database = ArrayList<String>()

    /**
     * 显示排序类型弹出菜单
     * @param view 触发弹出的视图
     */
    private fun showSortPopup(view: View) {
        val popupView = (this@ProductQueryShowActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.layout_popup_sort, null)
        val rvSort = popupView.findViewById<RecyclerView>(R.id.rvSignLog)
        val popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

        val adapter = AdapterSortType(sortTypes, object : ItemActionListener {
            override fun onItemAction(type: String, position: Int) {
                val tvType = findViewById<TextView>(R.id.tvType)
                // position indexes sortTypes, the same list the adapter shows. Picking an entry
                // re-queries with the new sort rather than re-sorting locally.
                tvType.text = sortTypes[position].fieldName
                query.sortType = sortTypes[position].fieldNo
                loadData()
                popupWindow.dismiss()
            }
        })

        rvSort.layoutManager = LinearLayoutManager(this@ProductQueryShowActivity)
        rvSort.adapter = adapter

        popupWindow.showAsDropDown(view, 0, 0)
    }

    /**
     * 加载产品数据
     */
    fun loadData() {
        this.showLoading(this.getString(R.string.query_on_price))
        // Paired with the log in the productList observer to time a load.
        LogUtil.e("startTime_pro", System.currentTimeMillis().toString())
        this.viewModel.loadProducts(this.query)
    }

    /**
     * 初始化标题栏
     * @param tvTitle 标题栏文字视图
     */
    override fun initTitle(tvTitle: TextView?) {
        // Fills query and productList from the route extras "pram" and "list"; query must be
        // filled before bindViewModel reads it.
        ARouter.getInstance().inject(this)
        // 初始化ViewModel
        viewModel = ViewModelProviders.of(this).get(TransitProductViewModel::class.java)
        tvTitle?.text = this.getString(R.string.query_priced_goods)
    }

    /**
     * 绑定ViewModel数据
     * 设置列表、排序、筛选等功能
     */
    @SuppressLint("CheckResult", "SetTextI18n", "NotifyDataSetChanged")
    override fun bindViewModel() {
        super.bindViewModel()
        viewModel.loadTransits()
        // The request starts before the observers below are attached. LiveData still hands the
        // latest value to an observer when it is attached, so the result is not lost.
        this.loadData()
        viewModel.transitList.observe(this, Observer { it ->
            transCangs.clear()
            transCangs.addAll(it)
        })

        // The !! throws if the cached "simpletab" text parses to null. If several tables are named
        // "prd_sort_type", the last one wins.
        for (it in JSON.parseArray(CacheManager.getInstance().getCache("simpletab"), BnSimpleTable::class.java)!!) {
            if (it.tableName == "prd_sort_type") {
                sortTypes.clear()
                sortTypes.addAll(it.dtls)
            }
        }
        // 初始化商品类型列表
        goodsTypes = query.goodsTypeList

        // 初始化产品列表适配器 && 处理Item点击事件，跳转到详情页面
        adapter = AdapterProductQuery(results)
        // The cast throws if the item is not Serializable.
        adapter.setOnItemClickListener { _, _, position ->
            ARouter.getInstance().build("/zmrj/ProQueryDetailActivity").withSerializable("bean", results[position] as Serializable).navigation(this)
        }
        // 显示当前查询条件
        val mpacking = when (query.packing) {
            "WPX" -> this.getString(R.string.product_q_p_tab1)
            "PAK" -> this.getString(R.string.product_q_p_tab2)
            "DOC" -> this.getString(R.string.product_q_p_tab3)
            else -> ""
        }
        // Starts with "/" so checked types are joined like "/A/B/". For example, PAK with types A
        // and B checked gives "查询条件：" plus the tab2 text plus "/A/B/".
        var mgoodsType = "/"
        for (g in goodsTypes) {
            if (g.check) {
                mgoodsType += g.fieldName + "/"
            }
        }
        var info = "查询条件：" + mpacking + mgoodsType
        if (query.msgroupName != "") {
            info += "/" + query.msgroupName
        }
        if (query.userName != "") {
            info += "/" + query.userName
        }
        if (query.membershipName != "") {
            info += "/" + query.membershipName
        }
        if (query.reCity != "") {
            info += "/" + query.reCity
        }
        if (query.reZip != "") {
            info += "/" + query.reZip
        }
        if (query.pcs != 0) {
            info += "/" + query.pcs + "件"
        }
        // Null and zero weights or volumes are left out of the summary.
        if (query.actual != null && query.actual != 0.0) {
            info += "/" + query.actual + "KG"
        }
        if (query.volcbm != null && query.volcbm != 0.0) {
            info += "/" + query.volcbm + "CBM"
        }
        val tvInfo = findViewById<TextView>(R.id.tvInfo)
        tvInfo.text = info
        val tvDest = findViewById<TextView>(R.id.tvDest)
        tvDest.text = query.transCangName + "/" + query.destName

        // 初始化RecyclerView
        val gvShowQuery = findViewById<RecyclerView>(R.id.gvList)
        gvShowQuery.layoutManager = LinearLayoutManager(this)
        gvShowQuery.adapter = adapter

        val tvType = findViewById<TextView>(R.id.tvType)
        tvType.text = query.sortTypeName
        // 绑定点击事件
        this.findViewById<LinearLayout>(R.id.lyInfo).setOnClick {
            finish()
        }
        this.findViewById<LinearLayout>(R.id.lyType).setOnClick {
            showSortPopup(tvType)
        }
        viewModel.productList.observe(this, Observer {
            LogUtil.e("startTime_pro", System.currentTimeMillis().toString())
            // On an empty or null result the lists from the previous load are left unchanged and
            // the list view is hidden.
            if (it.isNullOrEmpty()) {
                this.findViewById<LinearLayout>(R.id.ivRefreshEmpty).visibility = View.VISIBLE
                this.findViewById<RecyclerView>(R.id.gvList).visibility = View.GONE
return@Observer
            }else{
                this.findViewById<LinearLayout>(R.id.ivRefreshEmpty).visibility = View.GONE
                this.findViewById<RecyclerView>(R.id.gvList).visibility = View.VISIBLE
            }
            //过滤掉有异常或价格为0的产品
            val pro = ArrayList<BnProductQueryResp>()
            findViewById<TextView>(R.id.tvChoose).setTextColor(resources.getColor((R.color.qianhei)))
            for (l in it!!) {
                // Keeps only products with an empty exception and a non-zero standard charge.
                if (l.exception == "" && l.totalChargeStandard != 0.0) {
                    pro.add(l)
                }
            }
            productCategories.clear()
            val uniqueList: List<String?> = pro.map { it.productLargeName }.toSet().toList() //去重后的产品大类
            for (it in uniqueList) {
                val mg = BnProductDaleiResp()
                mg.productLargeName = it ?: ""
                mg.count = 0
                productCategories.add(mg)
            }
            for (it in pro) {
                for (g in productCategories) {
                    if (it.productLargeName == g.productLargeName) {
                        g.count++
                    }
                }
            }

            val gg = BnProductDaleiResp()
            gg.productLargeName = "全部"
            gg.isCheck = true
            gg.count = pro.size //这里要加多一个所有的结果
            // Its count is pro.size, never below any single category's count, so a stable
            // count-descending sort keeps it at index 0. The filter callback reads
            // productCategories[0] as the "all" switch.
            productCategories.add(0, gg)
            val comparator = CountDescComparator
            productCategories.sortWith(comparator) //按数量降序排列
            results.clear()
            database.clear()
            results.addAll(pro)
            // These are the same objects held by baseResults. They get the warehouse and
            // destination from the query so the detail page has them.
            for (it in results) {
                it.transCangName = query.transCangName
                it.transCangNo = query.transCangNo
                it.destName = query.destName
                it.destNo = query.destCode
                // Distinct non-empty category names in first-seen order, offered as the second
                // filter level in the dialog.
                if (it.productCategoryName != "" && !database.contains(it.productCategoryName)) {
                    database.add(it.productCategoryName)
                }
            }
            // Unfiltered snapshot. Every filter rebuilds results from it, so filters never narrow
            // an already filtered list.
            baseResults.clear()
            baseResults.addAll(results)

            adapter.notifyDataSetChanged()

        })
        this.findViewById<TextView>(R.id.tvChoose).setOnClick {
            ProductFilterDialog(this, productCategories, database, object : ProductFilterListener {
                override fun onProductFilterSelected(lsPro: ArrayList<BnProductDaleiResp>, leiMu: String) {
                    results.clear()
                    val ls = ArrayList<BnProductQueryResp>()
                    for (it in baseResults) {
                        // When "全部" is checked every product passes. Otherwise only products whose
                        // large category is checked pass.
                        if (!productCategories[0].isCheck) {
                            for (l in productCategories) {
                                if (it.productLargeName == l.productLargeName && l.isCheck) {
                                    ls.add(it)
                                }
                            }
                        } else {
                            ls.add(it)
                        }
                    }
                    for (it in ls) {
                        // An empty leiMu means no category filter; otherwise only an exact name
                        // match is kept.
                        if (leiMu != "") {
                            if (it.productCategoryName == leiMu) {
                                results.add(it)
                            }
                        } else {
                            results.add(it)
                        }
                    }
                    // The colour change marks an active filter. A new load resets it to qianhei.
                    findViewById<TextView>(R.id.tvChoose).setTextColor(resources.getColor((R.color.chenghei)))
                    adapter.notifyDataSetChanged()
                }
            }).show()
        }
    }
}
