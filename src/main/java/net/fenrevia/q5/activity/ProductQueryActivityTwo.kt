/*
 * Runs a product-price query screen: the user picks a transit site, a destination, a sales user
 * and a goods type, enters piece count, weight and optional volume, and submits these to
 * ProductDetailViewModel2. bindViewModel wires every click, tab and LiveData observer once;
 * submitQuery copies the form into a reused BnProQueryPram; onActivityResult writes back what the
 * routed pickers return, keyed by request codes 1001, 1003 and 1004. Results come back through
 * getProductList, are filtered, grouped by productLargeName into up to four selectable chips, and
 * shown through adapterPro. The item list, the chip handlers and the detail navigation all read
 * the same productQueryResults list, which is always refilled in place before notifying the
 * adapter.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.BaseQuickAdapter
import kotlinx.android.synthetic.main.activity_product_query_two.*
import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterGoodsType
import net.fenrevia.q5.adapter.AdapterProductQuery
import net.fenrevia.q5.dialog.BigChooseCallback
import net.fenrevia.q5.dialog.BigChooseDialog
import net.fenrevia.q5.dialog.TransCangDialog
import net.fenrevia.q5.dialog.TransCangListener
import net.fenrevia.q5.model.pram.BnPcs
import net.fenrevia.q5.model.pram.BnProQueryPram
import net.fenrevia.q5.model.resp.BnDestFBA
import net.fenrevia.q5.model.resp.BnDestFBADest
import net.fenrevia.q5.model.resp.BnDestFBAFba
import net.fenrevia.q5.model.resp.BnDiaoyongResp
import net.fenrevia.q5.model.resp.BnProductDaleiResp
import net.fenrevia.q5.model.resp.BnProductQueryResp
import net.fenrevia.q5.model.resp.BnSimpleTable
import net.fenrevia.q5.model.resp.BnSimpleTableBean
import net.fenrevia.q5.model.resp.BnTransCang
import net.fenrevia.q5.viewmodel.ProductDetailViewModel2
import java.io.Serializable
import java.text.DecimalFormat

/**
 * Reached through ARouter by this path; the view model comes from ViewModelProviders in initTitle
 * rather than from the base class type parameter alone.
 */
@Route(path = "/zmrj/ProductQueryActivityTwo")
class ProductQueryActivityTwo : ViewModelActivity<ProductDetailViewModel2>() {
    /**
     * Stays null until a destination is returned for request 1003; the query button refuses to
     * submit while it is null.
     */
    var destId: Long? = null
    /**
     * Set together with destId from the destination picker and copied into every result as destNo
     * before detail navigation.
     */
    var destCode: String? = null
    /**
     * Whether the extra-filter panel lyMore2 is expanded; both toggle rows flip it, and a
     * non-empty result forces it to false.
     */
    var showMore: Boolean = true
    /**
     * Selected tab, 1 to 3; it decides which inputs are shown, which packing code submitQuery
     * sends, and which label leads the condition text.
     */
    var tabType: Int = 1
    /**
     * Starts with the logged-in user's id and is replaced by the user picked for request 1001;
     * submitQuery sends its userId only when it is non-zero.
     */
    private var salesUser: BnDiaoyongResp = BnDiaoyongResp()
    /**
     * Filled from the view model's transit-site LiveData and handed to TransCangDialog; it is
     * cleared and refilled, so the dialog always gets the same list instance.
     */
    var transCangList: ArrayList<BnTransCang> = arrayListOf()
    /**
     * Defaults to the current site's id and statCode; the dialog replaces the whole object, and
     * submitQuery reads id from it while results read statCode.
     */
    var transCang: BnTransCang = BnTransCang()
    /**
     * Per-size breakdown returned by the single-size dialog; each entry carries its own piece
     * count. Any edit of etPcs replaces it with an empty list through textWatcher.
     */
    var pcsList: ArrayList<BnPcs> = arrayListOf()
    /**
     * Goods-type options taken from the cached table list; the same list backs adapterGoodsType,
     * and each entry's check flag is the selection state.
     */
    var goodsTypeItems = arrayListOf<BnSimpleTableBean>()
    /**
     * One instance reused for every query, so a field that submitQuery does not reassign, such as
     * salesUserId when the user id is 0, keeps its value from the last query.
     */
    private var queryParam: BnProQueryPram = BnProQueryPram()
    /**
     * Backing list of adapterPro; it is never replaced, only cleared and refilled, so the adapter
     * keeps seeing the same list.
     */
    var productQueryResults = arrayListOf<BnProductQueryResp>()
    lateinit var adapterPro: AdapterProductQuery
    /**
     * Latest destination/FBA data from the view model, passed as "bean" to the destination picker.
     */
    var destFba: BnDestFBA = BnDestFBA()

    /**
     * Sets defaults from the logged-in site and user, loads goods types from the cache, starts the
     * two view-model loads, and registers every listener and observer for the screen; it must run
     * after initTitle has assigned viewModel.
     */
    @SuppressLint("CheckResult", "SetTextI18n", "NotifyDataSetChanged")
    override fun bindViewModel() {
        super.bindViewModel()
        // The transit site defaults to the current site, so a query can run without opening the
        // site dialog.
        transCang.id = ApiClient.getInfoSite().siteId
        transCang.statCode = ApiClient.getInfoSite().siteNo
        tvTransCang.text = ApiClient.getInfoSite().siteName
        // Reads the cached JSON under "simpletab" as a list of tables and keeps only the
        // goods-type table's detail rows.
        val simpleTables: List<BnSimpleTable> = JSON.parseArray(
                CacheManager.getInstance().getString("simpletab"), BnSimpleTable::class.java
        )
        // Each matching table clears the list before adding, so if several tables are named
        // bas_goods_type the last one wins.
        for (simpleTable in simpleTables) {
            if (simpleTable.tableName == "bas_goods_type") {
                goodsTypeItems.clear()
                goodsTypeItems.addAll(simpleTable.dtls)
            }
        }
        salesUser.userId = ApiClient.getInfoUser().id
        tvCust.text = ApiClient.getInfoUser().userName
        // Loads are started before the observers below are registered; LiveData hands its latest
        // value to an observer once it is active, so a result that arrives first is not lost.
        viewModel.loadTransCangs()
        viewModel.loadDestFba()
        ViewUtils.setOnClick(tvTransCang, object : Callback {
            override fun call() {
                // The dialog receives transCangList, so it shows whatever the transit-site
                // observer has loaded so far; choosing a site replaces transCang and its label.
                val dialog = TransCangDialog(this@ProductQueryActivityTwo, transCangList, object : TransCangListener {
                    override fun onTransCangSelected(dialogPlate: TransCangDialog, bn: BnTransCang) {
                        this@ProductQueryActivityTwo.transCang = bn
                        tvTransCang.text = transCang.statName
                    }
                })
                dialog.show()
            }
        })
        ViewUtils.setOnClick(tvCust, object : Callback {
            override fun call() {
                // Opens the sales-user picker for result code 1001; the choice arrives in
                // onActivityResult.
                ARouter.getInstance().build("/zmrj/DialogSaleUser").navigation(
                        this@ProductQueryActivityTwo, 1001
                )
            }
        })
        // The adapter holds productQueryResults itself, so filtering the list in place and calling
        // notifyDataSetChanged is all that is needed to redraw it.
        adapterPro = AdapterProductQuery(productQueryResults)
        adapterPro.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int
            ) {
                // Passes the tapped result as "bean"; by then each result has been stamped with
                // site and destination fields in the product-list observer.
                ARouter.getInstance().build("/zmrj/ProQueryDetailActivity").withSerializable(
                        "bean", this@ProductQueryActivityTwo.productQueryResults[position] as Serializable
                ).navigation(
                        this@ProductQueryActivityTwo
                )
            }
        })
        gvList.setLayoutManager(LinearLayoutManager(this))
        gvList.setAdapter(adapterPro)
        viewModel.getTransCangList().observe(this, object : Observer<List<BnTransCang>> {
            override fun onChanged(bnTransCangs: List<BnTransCang>) {
                this@ProductQueryActivityTwo.transCangList.clear()
                this@ProductQueryActivityTwo.transCangList.addAll(bnTransCangs)
            }
        })
        // Only keeps the latest value; it is used when the destination picker is opened.
        viewModel.getDestFbaResult().observe(this, object : Observer<BnDestFBA> {
            override fun onChanged(bnDestFBA: BnDestFBA) {
                this@ProductQueryActivityTwo.destFba = bnDestFBA
            }
        })
        // 普货 starts checked, so a first query without touching the grid sends that goods type.
        for (bn in goodsTypeItems) {
            if (bn.fieldName == "普货") {
                bn.check = true
            }
        }
        adapterGoodsType = AdapterGoodsType(goodsTypeItems)
        // Keeps the selection rule: tapping 普货 makes it the only checked item, tapping any other
        // item unchecks 普货 and adds the tapped one while the rest stay checked. Example: with 普货
        // checked, tapping A then B gives A and B checked; tapping 普货 again leaves only 普货. A
        // checked item is never unchecked by tapping it.
        adapterGoodsType.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int
            ) {
                if (this@ProductQueryActivityTwo.goodsTypeItems[position].fieldName == "普货") {
                    for (bn in this@ProductQueryActivityTwo.goodsTypeItems) {
                        bn.check = false
                    }
                } else {
                    for (bn in this@ProductQueryActivityTwo.goodsTypeItems) {
                        if (bn.fieldName == "普货") bn.check = false
                    }
                }

                // Checked after the clearing loops so the tapped item ends up checked even when it
                // is 普货 itself.
                this@ProductQueryActivityTwo.goodsTypeItems[position].check = true
                adapterGoodsType.notifyDataSetChanged()
            }
        })
        gvType.setLayoutManager(GridLayoutManager(this, 4))
        gvType.setAdapter(adapterGoodsType)
        // Initial state matches tab 1, the default tabType; the three tab handlers below repeat
        // the same pattern for their own tab.
        lyPcs.visibility = View.VISIBLE
        lyVol.visibility = View.VISIBLE
        tab_1.setTextColor(
            resources.getColor(R.color.tab_text_selected)
        )
        tab_1_line.visibility = View.VISIBLE
        tab_2.setTextColor(
            resources.getColor(R.color.tab_text_normal)
        )
        tab_2_line.visibility = View.GONE
        tab_3.setTextColor(
            resources.getColor(R.color.tab_text_normal)
        )
        tab_3_line.visibility = View.GONE
        // Tab 1 shows the piece and volume rows and the goods-type card; submitQuery sends packing
        // WPX with the piece breakdown.
        ViewUtils.setOnClick(lyTab1, object : Callback {
            override fun call() {
                tabType = 1
                lyPcs.visibility = View.VISIBLE
                lyVol.visibility = View.VISIBLE
                tab_1.setTextColor(
                    resources.getColor(R.color.tab_text_selected)
                )
                tab_1_line.visibility = View.VISIBLE
                tab_2.setTextColor(
                    resources.getColor(R.color.tab_text_normal)
                )
                tab_2_line.visibility = View.GONE
                tab_3.setTextColor(
                    resources.getColor(R.color.tab_text_normal)
                )
                tab_3_line.visibility = View.GONE
                cdGoodsType.visibility = View.VISIBLE
            }
        })
        // Tab 2 hides the piece and volume rows but keeps the goods-type card; submitQuery sends
        // packing PAK with one piece.
        ViewUtils.setOnClick(lyTab2, object : Callback {
            override fun call() {
                tabType = 2
                lyPcs.visibility = View.GONE
                lyVol.visibility = View.GONE
                tab_1.setTextColor(
                    resources.getColor(R.color.tab_text_normal)
                )
                tab_1_line.visibility = View.GONE
                tab_2.setTextColor(
                    resources.getColor(R.color.tab_text_selected)
                )
                tab_2_line.visibility = View.VISIBLE
                tab_3.setTextColor(
                    resources.getColor(R.color.tab_text_normal)
                )
                tab_3_line.visibility = View.GONE
                cdGoodsType.visibility = View.VISIBLE
            }
        })
        // Tab 3 also hides the goods-type card; submitQuery sends packing DOC with one piece.
        ViewUtils.setOnClick(lyTab3, object : Callback {
            override fun call() {
                tabType = 3
                lyPcs.visibility = View.GONE
                lyVol.visibility = View.GONE
                tab_1.setTextColor(
                    resources.getColor(R.color.tab_text_normal)
                )
                tab_1_line.visibility = View.GONE
                tab_2.setTextColor(
                    resources.getColor(R.color.tab_text_normal)
                )
                tab_2_line.visibility = View.GONE
                tab_3.setTextColor(
                    resources.getColor(R.color.tab_text_selected)
                )
                tab_3_line.visibility = View.VISIBLE
                cdGoodsType.visibility = View.GONE
            }
        })
        // Opens the destination picker with the cached destFba for result code 1003.
        ViewUtils.setOnClick(tvDest, object : Callback {
            override fun call() {
                ARouter.getInstance().build("/zmrj/DestFbaActivity").withSerializable(
                        "bean", this@ProductQueryActivityTwo.destFba
                ).navigation(this@ProductQueryActivityTwo, 1003)
            }
        })
        // Both toggle rows share the same logic: when expanded, lyMore2 and lyShowMore2 are
        // visible and lyShowMore3 is hidden, and the reverse when collapsed.
        ViewUtils.setOnClick(lyShowMore2, object : Callback {
            override fun call() {
                showMore = !showMore
                if (showMore) {
                    lyMore2.setVisibility(View.VISIBLE)
                    lyShowMore3.setVisibility(View.GONE)
                    lyShowMore2.setVisibility(View.VISIBLE)
                } else {
                    lyMore2.setVisibility(View.GONE)
                    lyShowMore3.setVisibility(View.VISIBLE)
                    lyShowMore2.setVisibility(View.GONE)
                }
            }
        })
        ViewUtils.setOnClick(lyShowMore3, object : Callback {
            override fun call() {
                showMore = !showMore
                if (showMore) {
                    lyMore2.setVisibility(View.VISIBLE)
                    lyShowMore3.setVisibility(View.GONE)
                    lyShowMore2.setVisibility(View.VISIBLE)
                } else {
                    lyMore2.setVisibility(View.GONE)
                    lyShowMore3.setVisibility(View.VISIBLE)
                    lyShowMore2.setVisibility(View.GONE)
                }
            }
        })
        // Hands the current pcsList to the single-size dialog so existing sizes can be edited; the
        // edited list comes back under request code 1004.
        ViewUtils.setOnClick(btSingle, object : Callback {
            override fun call() {
                val pram = BnProQueryPram()
                pram.pcsList = pcsList
                ARouter.getInstance().build("/zmrj/DialogSingleSizeQuery").withSerializable("pram", pram)
                    .navigation(this@ProductQueryActivityTwo, 1004)
            }
        })
        // Registered once here; onActivityResult detaches and reattaches it around its own setText
        // calls.
        etPcs.addTextChangedListener(textWatcher)
        // Checks run in this order and stop at the first failure with a toast: transit site,
        // destination, piece count, sales user, weight, volume. They run for every tab.
        ViewUtils.setOnClick(btQuery, object : Callback {
            override fun call() {
                val transcang = tvTransCang.text.toString()
                if (transcang.trim() == "") {
                    ViewUtils.showToast(getString(R.string.please_select_trans_cang))
                    return
                }
                // destId is only set by the destination picker, so this also guards the destCode!!
                // used later in the result observer.
                if (destId == null) {
                    ViewUtils.showToast(getString(R.string.please_select_dest))
                    return
                }

                val pcs = etPcs.text.toString()
                if (pcs.trim() == "") {
                    ViewUtils.showToast(getString(R.string.pcs_must_be_positive))
                    return
                }
                // Blank, non-numeric and values below 1 all show the same toast; "0" and "abc"
                // both stop here.
                try {
                    if (etPcs.text.toString().trim().toInt() < 1) {
                        ViewUtils.showToast(getString(R.string.pcs_must_be_positive))
                        return
                    }
                } catch (e: java.lang.Exception) {
                    ViewUtils.showToast(getString(R.string.pcs_must_be_positive))
                    return
                }

                val salesuser = tvCust.text.toString()
                if (salesuser.trim() == "") {
                    ViewUtils.showToast("请选择销售员")
                    return
                }

                val weig = etWeig.text.toString()
                if (weig.trim() == "") {
                    ViewUtils.showToast(getString(R.string.weight_not_zero))
                    return
                }
                // Weight must parse as a number and not be exactly 0.0; "0", "0.0" and "x" all
                // stop here.
                try {
                    if (etWeig.text.toString().trim().toDouble() == 0.0) {
                        ViewUtils.showToast(getString(R.string.weight_not_zero))
                        return
                    }
                } catch (e: java.lang.Exception) {
                    ViewUtils.showToast(getString(R.string.weight_not_zero))
                    return
                }

                val vol = etVol.text.toString()
                if (vol.trim() != "") {
                    try {
                        etVol.text.toString().trim().toDouble()
                    } catch (e: java.lang.Exception) {
                        ViewUtils.showToast(getString(R.string.volume_invalid))
                        return
                    }
                }

                // Reached only when every check passed, so submitQuery can parse the fields
                // without catching.
                submitQuery()
            }
        })
        // Handles each result list: filters it, builds the chip groups and the condition text,
        // refills the adapter, stamps results for the detail screen, and rebinds the chip click
        // handlers.
        viewModel.getProductList().observe(this, object : Observer<List<BnProductQueryResp>> {
            override fun onChanged(list: List<BnProductQueryResp>) {
                // Keeps only rows with an empty exception and a non-zero totalChargeStandard.
                var resuList = ArrayList<BnProductQueryResp>()
                for (i in list) {
                    if (i.exception == "" && i.totalChargeStandard != 0.0) {
                        resuList.add(i)
                    }
                }
                // With nothing left the detail area is hidden and the previous list and chips are
                // left as they were.
                if (resuList.size == 0) {
                    ly_Detail.visibility = View.GONE
                    return
                } else {
                    ly_Detail.visibility = View.VISIBLE
                }
                // A linked set keeps each productLargeName once, in order of first appearance, so
                // groups tie-break by that order after sorting.
                var daleis = linkedSetOf<String>()
                for (i in resuList) {
                    daleis.add(i.productLargeName)
                }
                var bigList = arrayListOf<BnProductDaleiResp>()
                for (i in daleis) {
                    val bean = BnProductDaleiResp()
                    bean.productLargeName = i
                    bean.count = 0
                    bigList.add(bean)
                }
                // Counts rows per group. Example: rows A, B, A give A=2 and B=1.
                for (i in resuList) {
                    for (j in bigList) {
                        if (i.productLargeName == j.productLargeName) {
                            j.count++
                        }
                    }
                }
                val condition = when (tabType) {
                    1 -> {
                        getString(R.string.product_q_p_tab1)
                    }
                    2 -> {
                        getString(R.string.product_q_p_tab2)
                    }
                    3 -> {
                        getString(R.string.product_q_p_tab3)
                    }
                    else -> ""
                }
                // Starts and ends with "/", so two checked types X and Y give "/X/Y/", and none
                // checked gives "/".
                var lxLxLis = "/"
                for (lx in goodsTypeItems) {
                    if (lx.check) {
                        lxLxLis += lx.fieldName + "/"
                    }
                }
                // Example: tab label L, types "/X/", site S and destination D give "查询条件：L/X/
                // S/D", then each non-blank optional field adds "/value" and the count, weight and
                // volume get 件, KG and CBM.
                var conditionStr = "查询条件：" + condition + lxLxLis + " " + tvTransCang.text.toString().trim() + "/" + tvDest.text.toString().trim()
                if (tvCust.text.toString().trim() != "") {
                    conditionStr += "/" + tvCust.text.toString().trim()
                }
                if (etCity.text.toString().trim() != "") {
                    conditionStr += "/" + etCity.text.toString().trim()
                }
                if (etZip.text.toString().trim() != "") {
                    conditionStr += "/" + etZip.text.toString().trim()
                }

                if (etPcs.text.toString().trim() != "") {
                    conditionStr += "/" + etPcs.text.toString().trim() + "件"
                }
                if (etWeig.text.toString().trim() != "") {
                    conditionStr += "/" + etWeig.text.toString().trim() + "KG"
                }
                if (etVol.text.toString().trim() != "") {
                    conditionStr += "/" + etVol.text.toString().trim() + "CBM"
                }
                tvInfo.setText(conditionStr)
                // The "全部" entry counts every kept row, so its count is at least that of any group
                // and it stays at index 0 after the stable descending sort. Example: A=2, B=1
                // becomes [全部 3, A 2, B 1].
                val bean = BnProductDaleiResp()
                bean.productLargeName = "全部"
                bean.count = resuList.size
                bigList.add(0, bean)
                // larger groups first
                bigList.sortWith(Comparator { first, second -> second.count - first.count })
                // Refilled in place from resuList, so the list starts unfiltered and the adapter
                // shows every kept row.
                productQueryResults.clear()
                productQueryResults.addAll(resuList)
                adapterPro.notifyDataSetChanged()
                // The stamped objects are the same ones held by resuList, so later chip filters
                // show rows that already carry site and destination names and codes.
                for (i in productQueryResults) {
                    i.transCangName = tvTransCang.text.toString().trim()
                    i.transCangNo = this@ProductQueryActivityTwo.transCang.statCode
                    i.destName = tvDest.text.toString().trim()
                    i.destNo = this@ProductQueryActivityTwo.destCode!!
                }
                // Collapses the extra-filter panel so the results are visible; showMore stays in
                // step with the toggle rows.
                if (productQueryResults.isNotEmpty()) {
                    showMore = false
                    lyMore2.setVisibility(View.GONE)
                    lyShowMore3.setVisibility(View.VISIBLE)
                    lyShowMore2.setVisibility(View.GONE)
                }

                // Restores chips that a smaller earlier result may have hidden before the branches
                // below decide what to hide.
                lyBigType4.visibility = View.VISIBLE
                tvBigType2.visibility = View.VISIBLE
                tvBigType3.visibility = View.VISIBLE
                // More than three entries means at least three groups: chip 1 is "全部", chips 2 and
                // 3 are the two largest groups, and chip 4 opens a dialog with the whole bigList.
                if (bigList.size > 3) {
                    tvBigType1.setText(bigList[0].productLargeName)
                    tvBigType2.setText(bigList[1].productLargeName)
                    tvBigType3.setText(bigList[2].productLargeName)
                    // Handlers are rebound on every result and capture this call's resuList and
                    // bigList, so a chip always filters the latest result.
                    ViewUtils.setOnClick(tvBigType1, object : Callback {
                        override fun call() {
                            productQueryResults.clear()
                            productQueryResults.addAll(resuList)
                            adapterPro.notifyDataSetChanged()
                            tvBigType1.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_big_type_sel))
                            tvBigType2.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_big_type_nor))
                            tvBigType3.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_big_type_nor))
                            tvBigType4.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_big_type_nor))
                            tvBigType1.setTextColor(resources.getColor(com.tencent.qcloud.tuicore.R.color.white))
                            tvBigType2.setTextColor(resources.getColor(R.color.tab_text_normal))
                            tvBigType3.setTextColor(resources.getColor(R.color.tab_text_normal))
                            tvBigType4.setTextColor(resources.getColor(R.color.tab_text_normal))
                        }
                    })
                    // Shows only rows of the group at bigList[1] and marks this chip selected
                    // while resetting the other three.
                    ViewUtils.setOnClick(tvBigType2, object : Callback {
                        override fun call() {
                            productQueryResults.clear()
                            for (i in resuList) {
                                if (i.productLargeName == bigList[1].productLargeName) {
                                    productQueryResults.add(i)
                                }
                            }
                            adapterPro.notifyDataSetChanged()
                            tvBigType1.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_big_type_nor))
                            tvBigType2.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_big_type_sel))
                            tvBigType3.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_big_type_nor))
                            tvBigType4.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_big_type_nor))
                            tvBigType1.setTextColor(resources.getColor(R.color.tab_text_normal))
                            tvBigType2.setTextColor(resources.getColor(com.tencent.qcloud.tuicore.R.color.white))
                            tvBigType3.setTextColor(resources.getColor(R.color.tab_text_normal))
                            tvBigType4.setTextColor(resources.getColor(R.color.tab_text_normal))
                        }
                    })
                    ViewUtils.setOnClick(tvBigType3, object : Callback {
                        override fun call() {
                            productQueryResults.clear()
                            for (i in resuList) {
                                if (i.productLargeName == bigList[2].productLargeName) {
                                    productQueryResults.add(i)
                                }
                            }
                            adapterPro.notifyDataSetChanged()
                            tvBigType1.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_big_type_nor))
                            tvBigType2.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_big_type_nor))
                            tvBigType3.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_big_type_sel))
                            tvBigType4.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_big_type_nor))
                            tvBigType1.setTextColor(resources.getColor(R.color.tab_text_normal))
                            tvBigType2.setTextColor(resources.getColor(R.color.tab_text_normal))
                            tvBigType3.setTextColor(resources.getColor(com.tencent.qcloud.tuicore.R.color.white))
                            tvBigType4.setTextColor(resources.getColor(R.color.tab_text_normal))
                        }
                    })
                    // The dialog's choice is shown on chip 4 and filters rows by that
                    // productLargeName; the dialog is dismissed after the list is refilled.
                    ViewUtils.setOnClick(lyBigType4, object : Callback {
                        override fun call() {
                            val dialog = BigChooseDialog(this@ProductQueryActivityTwo, bigList, object : BigChooseCallback {
                                override fun onSelected(dialogPlate: BigChooseDialog, dl: BnProductDaleiResp) {
                                    tvBigType4.setText(dl.productLargeName)
                                    productQueryResults.clear()
                                    for (i in resuList) {
                                        if (i.productLargeName == dl.productLargeName) {
                                            productQueryResults.add(i)
                                        }
                                    }
                                    adapterPro.notifyDataSetChanged()
                                    tvBigType1.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_big_type_nor))
                                    tvBigType2.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_big_type_nor))
                                    tvBigType3.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_big_type_nor))
                                    tvBigType4.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_big_type_sel))
                                    tvBigType1.setTextColor(resources.getColor(R.color.tab_text_normal))
                                    tvBigType2.setTextColor(resources.getColor(R.color.tab_text_normal))
                                    tvBigType3.setTextColor(resources.getColor(R.color.tab_text_normal))
                                    tvBigType4.setTextColor(resources.getColor(com.tencent.qcloud.tuicore.R.color.white))
                                    dialogPlate.dismiss()
                                }
                            })
                            dialog.show()
                        }
                    })
                } else {
                    // With three or fewer entries every group fits on the first three chips, so
                    // the dialog chip is hidden.
                    lyBigType4.visibility = View.GONE

                    // The size is groups plus one for "全部". Example: two groups give 3, so chips 1
                    // to 3 show "全部" and both groups; one group gives 2 and chip 3 is hidden.
                    when (bigList.size) {
                        3 -> {
                            tvBigType1.setText(bigList[0].productLargeName)
                            tvBigType2.setText(bigList[1].productLargeName)
                            tvBigType3.setText(bigList[2].productLargeName)
                            ViewUtils.setOnClick(tvBigType1, object : Callback {
                                override fun call() {
                                    productQueryResults.clear()
                                    productQueryResults.addAll(resuList)
                                    adapterPro.notifyDataSetChanged()
                                    tvBigType1.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_big_type_sel))
                                    tvBigType2.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_big_type_nor))
                                    tvBigType3.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_big_type_nor))
                                    tvBigType1.setTextColor(resources.getColor(com.tencent.qcloud.tuicore.R.color.white))
                                    tvBigType2.setTextColor(resources.getColor(R.color.tab_text_normal))
                                    tvBigType3.setTextColor(resources.getColor(R.color.tab_text_normal))
                                }
                            })
                            ViewUtils.setOnClick(tvBigType2, object : Callback {
                                override fun call() {
                                    productQueryResults.clear()
                                    for (i in resuList) {
                                        if (i.productLargeName == bigList[1].productLargeName) {
                                            productQueryResults.add(i)
                                        }
                                    }
                                    adapterPro.notifyDataSetChanged()
                                    tvBigType1.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_big_type_nor))
                                    tvBigType2.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_big_type_sel))
                                    tvBigType3.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_big_type_nor))
                                    tvBigType1.setTextColor(resources.getColor(R.color.tab_text_normal))
                                    tvBigType2.setTextColor(resources.getColor(com.tencent.qcloud.tuicore.R.color.white))
                                    tvBigType3.setTextColor(resources.getColor(R.color.tab_text_normal))
                                }
                            })
                            ViewUtils.setOnClick(tvBigType3, object : Callback {
                                override fun call() {
                                    productQueryResults.clear()
                                    for (i in resuList) {
                                        if (i.productLargeName == bigList[2].productLargeName) {
                                            productQueryResults.add(i)
                                        }
                                    }
                                    adapterPro.notifyDataSetChanged()
                                    tvBigType1.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_big_type_nor))
                                    tvBigType2.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_big_type_nor))
                                    tvBigType3.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_big_type_sel))
                                    tvBigType1.setTextColor(resources.getColor(R.color.tab_text_normal))
                                    tvBigType2.setTextColor(resources.getColor(R.color.tab_text_normal))
                                    tvBigType3.setTextColor(resources.getColor(com.tencent.qcloud.tuicore.R.color.white))
                                }
                            })
                        }
                        2 -> {
                            tvBigType1.setText(bigList[0].productLargeName)
                            tvBigType2.setText(bigList[1].productLargeName)
                            tvBigType3.visibility = View.GONE
                            ViewUtils.setOnClick(tvBigType1, object : Callback {
                                override fun call() {
                                    productQueryResults.clear()
                                    productQueryResults.addAll(resuList)
                                    adapterPro.notifyDataSetChanged()
                                    tvBigType1.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_big_type_sel))
                                    tvBigType2.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_big_type_nor))
                                    tvBigType1.setTextColor(resources.getColor(com.tencent.qcloud.tuicore.R.color.white))
                                    tvBigType2.setTextColor(resources.getColor(R.color.tab_text_normal))
                                }
                            })
                            ViewUtils.setOnClick(tvBigType2, object : Callback {
                                override fun call() {
                                    productQueryResults.clear()
                                    for (i in resuList) {
                                        if (i.productLargeName == bigList[1].productLargeName) {
                                            productQueryResults.add(i)
                                        }
                                    }
                                    adapterPro.notifyDataSetChanged()
                                    tvBigType1.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_big_type_nor))
                                    tvBigType2.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_big_type_sel))
                                    tvBigType1.setTextColor(resources.getColor(R.color.tab_text_normal))
                                    tvBigType2.setTextColor(resources.getColor(com.tencent.qcloud.tuicore.R.color.white))
                                }
                            })
                        }
                        1 -> {
                            tvBigType2.visibility = View.GONE
                            tvBigType3.visibility = View.GONE
                            tvBigType1.setText(bigList[0].productLargeName)
                            ViewUtils.setOnClick(tvBigType1, object : Callback {
                                override fun call() {
                                    productQueryResults.clear()
                                    productQueryResults.addAll(resuList)
                                    adapterPro.notifyDataSetChanged()
                                }
                            })
                            tvBigType1.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_big_type_sel))
                            tvBigType1.setTextColor(resources.getColor(com.tencent.qcloud.tuicore.R.color.white))
                        }
                    }
                }

            }
        })

        // Each status message from the view model is shown in a dialog.
        viewModel.getStatusText().observe(this, object : Observer<String> {
            override fun onChanged(s: String) {
                showDialog(s)
            }
        })
    }

    /**
     * Created in bindViewModel; the goods-type click handler notifies it after changing check
     * flags.
     */
    lateinit var adapterGoodsType: AdapterGoodsType
    /**
     * Copies the validated form into queryParam and starts the view-model query; results arrive
     * through the getProductList observer. Callers must have run the query button's checks first,
     * because the parsing here is not guarded.
     */
    fun submitQuery() {
        showLoading(getString(R.string.pick_loading))
        // The site id comes from transCang, either the default site or the dialog choice, not from
        // the label text.
        queryParam.withStatId = transCang.id
        queryParam.destId = destId
        when (tabType) {
            // Expands the breakdown into one entry per piece. Example: an entry with pcs 3 and
            // size 100×50×40 becomes three entries of pcs 1 with the same size and actual. If
            // etPcs was typed by hand, pcsList is empty and so is the sent list.
            1 -> {
                queryParam.packing = "WPX"
                queryParam.pcs = etPcs.text.toString().trim().toInt()
                val pcsArr: ArrayList<BnPcs> = arrayListOf()
                for (item in pcsList) {
                    for (i in 1..item.pcs) {
                        val pcs = BnPcs()
                        pcs.pcs = 1
                        pcs.length = item.length
                        pcs.width = item.width
                        pcs.height = item.height
                        pcs.actual = item.actual
                        pcsArr.add(pcs)
                    }
                }
                queryParam.pcsList = pcsArr
            }
            // Packing PAK and DOC always send one piece and no size list, whatever etPcs holds.
            2 -> {
                queryParam.packing = "PAK"
                queryParam.pcs = 1
                queryParam.pcsList = arrayListOf()
            }
            3 -> {
                queryParam.packing = "DOC"
                queryParam.pcs = 1
                queryParam.pcsList = arrayListOf()
            }
        }
        // Weight is sent as typed; with a breakdown from the single-size dialog it already holds
        // the per-piece weight times pieces.
        queryParam.actual = etWeig.text.toString().trim().toDouble()
        // A blank volume is sent as null rather than 0.
        if (etVol.text.toString().trim() != "") {
            etVol.text.toString().trim().toDouble()
            queryParam.volcbm = etVol.text.toString().trim().toDouble()
        } else {
            queryParam.volcbm = null
        }
        // A user id of 0 leaves salesUserId as it was on queryParam.
        if (salesUser.userId != 0) {
            queryParam.salesUserId = salesUser.userId
        }

        queryParam.reCity = etCity.text.toString().trim()
        queryParam.reZip = etZip.text.toString().trim()
        // Collects fieldNo of every checked goods type; none checked sends null instead of an
        // empty list.
        var itemNoArr: ArrayList<String> = arrayListOf()
        for (item in goodsTypeItems) {
            if (item.check) {
                itemNoArr.add(item.fieldNo)
            }
        }
        if (itemNoArr.size == 0) {
            queryParam.goodsTypes = null
        } else {
            queryParam.goodsTypes = itemNoArr
        }
        viewModel.queryProductSale(queryParam)
        // The add and minus buttons get their handlers here, so they only react once a query has
        // been submitted; each submit sets them again.
        imAdd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                changePcsCount("add")
            }
        })
        imJian.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                changePcsCount("jian")
            }
        })

    }

    /**
     * Drops the size breakdown as soon as the piece count text changes, so a hand-edited count is
     * never sent with sizes that no longer match it.
     */
    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
        override fun afterTextChanged(editable: Editable) {
            this@ProductQueryActivityTwo.pcsList = arrayListOf()
        }
    }

    /**
     * Handles the three pickers: 1001 sets the sales user, 1004 fills count, weight and volume
     * from a size breakdown, 1003 sets the destination. Results other than RESULT_OK are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                val salesUser = data?.extras?.getSerializable("data") as BnDiaoyongResp
                tvCust.text = salesUser.userName
                this.salesUser = salesUser
            }
        }

        // Sums the returned breakdown. Example: two entries of 2 pieces each, one 5.5 kg and
        // 50×40×30, the other 1.0 kg and 10×10×10, give 4 pieces, 13.0 kg and (60000×2 +
        // 1000×2)/1000000 = 0.122.
        if (requestCode == 1004) {
            if (resultCode == RESULT_OK) {
                val pram = data?.extras?.getSerializable("data") as BnProQueryPram
                var sumPcs = 0
                var sumWeig: Double = 0.0
                var sumVol: Double = 0.0
                for (item in pram.pcsList!!) {
                    sumPcs += item.pcs
                    sumWeig += item.actual * item.pcs
                    // Divides cubic length units by 1000000, so dimensions in centimetres come out
                    // in cubic metres, matching the CBM label.
                    sumVol += item.length * item.width * item.height * item.pcs / 1000000.0
                }
                // The watcher is detached so setting the count does not empty pcsList; pcsList is
                // assigned after setText and before the watcher returns.
                etPcs.removeTextChangedListener(textWatcher)
                etPcs.setText(sumPcs.toString())
                etWeig.setText(sumWeig.toString())
                etVol.setText(formatNumber(sumVol))
                pcsList = pram.pcsList!!
                etPcs.addTextChangedListener(textWatcher)
            }
        }

        if (requestCode == 1003) {
            if (resultCode == RESULT_OK) {
                val type = data?.extras?.getString("type")
                // A normal destination supplies id and a hot one supplies hotDestId as destId;
                // both take destName as the label and destCode.
                if (type == "dest" || type == "desthot") {
                    val bean = data?.extras?.getSerializable("data") as BnDestFBADest
                    tvDest.setText(bean.destName)
                    destId = if (type == "dest") bean.id else bean.hotDestId
                    destCode = bean.destCode
                }
                // An FBA choice shows whCode as the label and uses its own destId and destCode.
                if (type == "fba") {
                    val bean = data?.extras?.getSerializable("data") as BnDestFBAFba
                    tvDest.setText(bean.whCode)
                    destId = bean.destId
                    destCode = bean.destCode
                }
            }
        }
    }

    /**
     * Steps the piece count by one for "add", down by one otherwise, never below 1; a blank field
     * is left alone. Example: 3 with "add" gives 4; 2 with "jian" gives 1 and disables the minus
     * button.
     */
    fun changePcsCount(type: String) {
        if (etPcs.text.toString().trim() != "") {
            // A count of 0 is first raised to 1, so the step below starts from at least 1.
            if (etPcs.text.toString().trim().toInt() == 0) {
                etPcs.setText("1")
            }
            // At 1 the minus button is made unclickable and nothing changes.
            if (etPcs.text.toString().trim().toInt() == 1 && type != "add") {
                imJian.setClickable(false)
                return
            }
            if (type == "add") {
                etPcs.setText((etPcs.text.toString().trim().toInt() + 1).toString())
            } else {
                etPcs.setText((etPcs.text.toString().trim().toInt() - 1).toString())
            }
            // After the step, the minus button is clickable only when the count is above 1, and
            // its icon changes with that state.
            if (etPcs.text.toString().trim().toInt() == 1) {
                imJian.setClickable(false)
                imJian.setImageDrawable(resources.getDrawable(R.drawable.icon_jian_can_click))
            } else {
                imJian.setClickable(true)
                imJian.setImageDrawable(resources.getDrawable(R.drawable.icon_jian_gray))
            }
        }
    }

    /**
     * Injects ARouter fields and assigns viewModel; bindViewModel and submitQuery read viewModel,
     * so they rely on this having run.
     */
    override fun initTitle(title: TextView?) {
        ARouter.getInstance().inject(this)
        viewModel = ViewModelProviders.of(this).get(
                ProductDetailViewModel2::class.java
        )
        title?.text = getString(R.string.product_query_title2)
    }

    /**
     * Formats a volume with up to ten fraction digits and no padding zeros, using the default
     * locale. Example: 0.122 gives "0.122"; because the separator is always shown, 2.0 gives "2.".
     */
    fun formatNumber(number: Double): String {
        val decimalFormat = DecimalFormat("#.##########")
        decimalFormat.isDecimalSeparatorAlwaysShown = true
        val formattedNumber: String = decimalFormat.format(number)
        return formattedNumber
    }

    /**
     * Layout whose views are reached through the synthetic imports above.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_product_query_two
    }

}
