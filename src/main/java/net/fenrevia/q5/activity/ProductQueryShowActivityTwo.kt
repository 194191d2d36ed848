/*
 * Shows the results of a product query whose conditions arrive in pram, and lets the user re-sort
 * and filter them. bindViewModel fires the trans-cang and product-sale requests, writes the
 * condition summary, and observes the product list. Each emission drops unusable rows, builds
 * productTypes (counts per productLargeName, led by a "全部" entry) and the category list, then
 * fills both mProducts and the mProductsAll snapshot. The filter dialog rebuilds mProducts from
 * that snapshot, and the sort popup changes pram.sortType and re-queries, which starts a fresh
 * emission. bindViewModel relies on initTitle having run first, because that is where pram is
 * injected and viewModel is assigned.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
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
import kotlinx.android.synthetic.main.activity_product_query_show.*
import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.ViewUtils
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
import net.fenrevia.q5.viewmodel.ProductQueryViewModel2

@Route(path = "/zmrj/ProductQueryShowActivityTwo")
class ProductQueryShowActivityTwo : ViewModelActivity<ProductQueryViewModel2>() {
    @JvmField
    @Autowired(name = "pram")
    var pram = BnProQueryPram()

    @Autowired(name = "list")
    lateinit var list: ArrayList<BnProductQueryResp>
    /**
     * Assigned in bindViewModel; reading it before then throws.
     */
    lateinit var adapterPro: AdapterProductQuery

    /**
     * The adapter's own list, changed only in place so the adapter keeps the same reference.
     */
    private val mProducts: ArrayList<BnProductQueryResp> = ArrayList()
    /**
     * Full usable result of the last emission, the source every filter pass starts from.
     */
    private val mProductsAll: ArrayList<BnProductQueryResp> = ArrayList()
    /**
     * Replaced by the pram.goodsTypeList reference at bind time, not copied.
     */
    private var messageList = ArrayList<BnSimpleTableBean>()
    private val simpleSortTypes = ArrayList<BnSimpleTableBean>()
    private var transCangList = ArrayList<BnTransCang>()
    /**
     * Shared by reference with ProductFilterDialog; the filter callback reads each entry's
     * isCheck, and index 0 is the "全部" entry.
     */
    private val productTypes = ArrayList<BnProductDaleiResp>()
    /**
     * Distinct non-empty productCategoryName values in first-seen order.
     */
    private val productType = ArrayList<String>()

    override fun getLayoutId(): Int {
        return R.layout.activity_product_query_show
    }

    override fun initTitle(mTitle: TextView?) {
        // Injects pram before anything reads it.
        ARouter.getInstance().inject(this)
        viewModel = ViewModelProviders.of(this).get(ProductQueryViewModel2::class.java)
        mTitle?.text = getString(R.string.product_quotation_results)
    }

    @SuppressLint("CheckResult", "SetTextI18n", "NotifyDataSetChanged")
    override fun bindViewModel() {
        super.bindViewModel()
        // The requests go out before observers attach; LiveData hands a new observer its latest
        // value, so early replies still arrive.
        viewModel.loadTransCangs()
        queryProducts()
        viewModel.getTransCangList().observe(this, Observer {
            transCangList.clear()
            transCangList.addAll(it)
        })
        // Only the cached table named "prd_sort_type" is used; if several match, the last one
        // wins, since each match clears first.
        val listTabs: List<BnSimpleTable> = JSON.parseArray(CacheManager.getInstance().getString("simpletab"), BnSimpleTable::class.java)
        for (listTab in listTabs) {
            if ("prd_sort_type" == listTab.tableName) {
                simpleSortTypes.clear()
                simpleSortTypes.addAll(listTab.dtls)
            }
        }

        messageList = pram.goodsTypeList
        adapterPro = AdapterProductQuery(mProducts)
        // position indexes mProducts, the adapter's list, so it stays correct after filtering.
        adapterPro.setOnItemClickListener { adapter, view, position ->
            ARouter.getInstance().build("/zmrj/ProQueryDetailActivityTwo")
                    .withSerializable("bean", mProducts[position])
                    .navigation(this@ProductQueryShowActivityTwo)
        }

        // Unknown packing codes give an empty label.
        val packing: String = when (pram.packing) {
            "WPX" -> getString(R.string.product_q_p_tab1)
            "PAK" -> getString(R.string.product_q_p_tab2)
            "DOC" -> getString(R.string.product_q_p_tab3)
            else -> {
                ""
            }
        }
        // With checked fieldNames A and B this builds "/A/B/"; with none checked it stays "/", so
        // info reads "查询条件：" + label + "/".
        var messageTypes = "/"
        for (bnSimpleTableBean in messageList) {
            if (bnSimpleTableBean.check) {
                messageTypes += bnSimpleTableBean.fieldName + "/"
            }
        }
        var info = "查询条件：${packing}${messageTypes}"
        // Each non-empty optional condition is appended after "/"; numeric ones are skipped when
        // zero, e.g. pcs 3 adds "/3件".
        if (pram.msgroupName != "") {
            info += "/" + pram.msgroupName
        }
        if (pram.userName != "") {
            info += "/" + pram.userName
        }
        if (pram.membershipName != "") {
            info += "/" + pram.membershipName
        }
        if (pram.reCity != "") {
            info += "/" + pram.reCity
        }
        if (pram.reZip != "") {
            info += "/" + pram.reZip
        }
        if (pram.pcs != 0) {
            info += "/" + pram.pcs + "件"
        }
        // Both null and 0.0 leave the weight out.
        if (pram.actual != null && pram.actual != 0.0) {
            info += "/" + pram.actual + "KG"
        }
        if (pram.volcbm != null && pram.volcbm != 0.0) {
            info += "/" + pram.volcbm + "CBM"
        }
        tvInfo.text = info
        tvDest.text = "${pram.transCangName}/${pram.destName}"

        gvList.layoutManager = LinearLayoutManager(this)
        gvList.adapter = adapterPro

        tvType.text = pram.sortTypeName
        ViewUtils.setOnClick(lyInfo) {
            finish()
        }
        // The sort popup drops down under tvType.
        ViewUtils.setOnClick(lyType) {
            showSortPopup(tvType)
        }

        //过滤
        viewModel.getProductList().observe(this@ProductQueryShowActivityTwo, Observer {
            // An empty result shows the empty image and hides the list.
            if (it.isEmpty()) {
                ivRefreshEmpty.visibility = View.VISIBLE
                gvList.visibility = View.GONE
            } else {
                ivRefreshEmpty.visibility = View.GONE
                gvList.visibility = View.VISIBLE
                val dataTmp = arrayListOf<BnProductQueryResp>()
                // Resets the filter label color because a fresh result drops any earlier filter.
                tvChoose.setTextColor(resources.getColor(R.color.text_dark))
                //过滤全为0的
                for (resp in it) {
                    // Keeps only rows with an empty exception and a nonzero totalChargeStandard.
                    if (resp.exception == "" && resp.totalChargeStandard != 0.0) {
                        dataTmp.add(resp)
                    }
                }
                productTypes.clear()

                // The LinkedHashSet removes duplicate names but keeps first-appearance order.
                val productNames = LinkedHashSet<String>()
                for (resp in dataTmp) {
                    productNames.add(resp.productLargeName)
                }
                for (productName in productNames) {
                    val resp = BnProductDaleiResp()
                    resp.productLargeName = productName
                    resp.count = 0
                    productTypes.add(resp)
                }

                // Counts rows per name; rows named A, A, B give A=2 and B=1.
                for (resp in dataTmp) {
                    for (type in productTypes) {
                        if (resp.productLargeName == type.productLargeName) {
                            type.count = type.count + 1
                        }
                    }
                }
                // Its count is every row, so it is never below any per-name count.
                val respTypeAll = BnProductDaleiResp()
                respTypeAll.productLargeName = "全部"
                respTypeAll.isCheck = true
                respTypeAll.count = dataTmp.size

                //放在最前面，第一个显示
                productTypes.add(0,respTypeAll)
                // The sort is stable, so "全部" stays first even on a tie: one name with 3 rows
                // gives 全部=3 and A=3, and 全部 keeps index 0, which the filter callback depends on.
                productTypes.sortWith(ProductCountComparator)

                mProducts.clear()
                productType.clear()
                mProducts.addAll(dataTmp)
                for (resp in mProducts) {
                    // Stamps route fields from pram onto each row, so the object sent to the
                    // detail screen carries them.
                    resp.transCangName = pram.transCangName
                    resp.transCangNo = pram.transCangNo
                    resp.destName = pram.destName
                    resp.destNo = pram.destCode
                    if (resp.productCategoryName != "" && !productType.contains(resp.productCategoryName)) {
                        productType.add(resp.productCategoryName)
                    }
                }

                // Snapshot taken after stamping, so filtered views reuse the same stamped objects.
                mProductsAll.clear()
                mProductsAll.addAll(mProducts)
                adapterPro.notifyDataSetChanged()
            }
        })
        ViewUtils.setOnClick(tvChoose) {
            ProductFilterDialog(this@ProductQueryShowActivityTwo, productTypes, productType, object : ProductFilterListener {
                override fun onProductFilterSelected(lsPro: ArrayList<BnProductDaleiResp>, leiMu: String) {
                    mProducts.clear()
                    val dataTmp = arrayListOf<BnProductQueryResp>()
                    for (resp in mProductsAll) {
                        // If "全部" is checked every row passes; otherwise a row passes when its
                        // productLargeName matches a checked entry.
                        if (productTypes[0].isCheck) {
                            dataTmp.add(resp)
                        } else {
                            for (type in productTypes) {
                                if (resp.productLargeName == type.productLargeName && type.isCheck) {
                                    dataTmp.add(resp)
                                }
                            }
                        }
                    }
                    // Then narrows by category: an empty leiMu keeps all rows, otherwise the
                    // category must match exactly.
                    for (resp in dataTmp) {
                        if (leiMu != "") {
                            if (resp.productCategoryName == leiMu) {
                                mProducts.add(resp)
                            }
                        } else {
                            mProducts.add(resp)
                        }
                    }
                    // The theme color marks an active filter until the next emission resets it.
                    tvChoose.setTextColor(resources.getColor(R.color.theme))
                    adapterPro.notifyDataSetChanged()
                }
            }).show()
        }
    }

    private fun showSortPopup(anchorView: View) {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView = inflater.inflate(R.layout.item_sortpopup, null)
        val rvSignLog = popupView.findViewById<RecyclerView>(R.id.rvSignLog)
        // The popup is focusable, so it takes input while shown.
        val popupWindow = PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true)
        val adapterSortType = AdapterSortType(simpleSortTypes,
                object : ItemActionListener {
                    override fun onItemAction(type: String, position: Int) {
                        // Picking an option updates the label and pram.sortType, then re-queries;
                        // the new emission rebuilds the lists and clears the filter.
                        tvType.text = simpleSortTypes[position].fieldName
                        pram.sortType = simpleSortTypes[position].fieldNo
                        queryProducts()
                        popupWindow.dismiss()
                    }
                })
        rvSignLog.layoutManager = LinearLayoutManager(this)
        rvSignLog.adapter = adapterSortType
        popupWindow.showAsDropDown(anchorView, 0, 0)
    }

    /**
     * Shows the loading indicator, then asks the ViewModel for results with the current pram,
     * including its sortType.
     */
    fun queryProducts() {
        showLoading(getString(R.string.loading))
        viewModel.queryProductSale(pram)
    }
}
