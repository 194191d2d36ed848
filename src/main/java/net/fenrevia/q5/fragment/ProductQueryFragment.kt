/*
 * Collects the inputs for a product query (transCang choice, destination, piece count, weight,
 * optional volume, sales user, product type, goods types and packing tab), checks them, packs them
 * into a BnProQueryPram, saves it to a short history in CacheManager and opens the results route.
 * Pickers are started through ARouter with request codes 1003 to 1007, and onActivityResult writes
 * their answers back into fields and views that submitQuery later reads. The
 * ProductDetailViewModel2 is scoped to the host ChengBenActivity, and its LiveData fills
 * transCangList, destFba and sortType. tabIndex (1, 2 or 3) picks the packing code WPX, PAK or DOC
 * and which input rows are shown. pcsWatcher empties the per-size pcsList whenever the piece count
 * text changes, except while the size dialog or history branch writes it.
 */
package net.fenrevia.q5.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON

import java.text.DecimalFormat

import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.base.ViewModelFragment
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.LogUtil
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.libroot.ui.view.ViewClearEditText
import net.fenrevia.q5.R
import net.fenrevia.q5.activity.ChengBenActivity
import net.fenrevia.q5.dialog.TransCangDialog
import net.fenrevia.q5.dialog.TransCangListener
import net.fenrevia.q5.model.pram.BnPcs
import net.fenrevia.q5.model.pram.BnProQueryPram
import net.fenrevia.q5.model.resp.BnDestFBA
import net.fenrevia.q5.model.resp.BnDestFBADest
import net.fenrevia.q5.model.resp.BnDestFBAFba
import net.fenrevia.q5.model.resp.BnDiaoyongResp
import net.fenrevia.q5.model.resp.BnProductQueryResp
import net.fenrevia.q5.model.resp.BnProductType
import net.fenrevia.q5.model.resp.BnSimpleTable
import net.fenrevia.q5.model.resp.BnSimpleTableBean
import net.fenrevia.q5.model.resp.BnTransCang
import net.fenrevia.q5.viewmodel.ProductDetailViewModel2

/**
 * initViews needs the host activity to be a ChengBenActivity, because the view model is fetched
 * from that activity's scope.
 */
@SuppressLint("ValidFragment")
class ProductQueryFragment : ViewModelFragment<ProductDetailViewModel2>() {
    /**
     * Handed unchanged to the destination picker; no shown code in this class assigns it after
     * construction, so it stays 0 unless set from outside.
     */
    var productLargeId = 0L
    /**
     * Goods-type options with their check flags. They are filled from the cached "simpletab" table
     * and replaced by the 1006 result or a history entry. submitQuery reads the checked fieldNo
     * values.
     */
    var goodsTypes: ArrayList<BnSimpleTableBean> = arrayListOf()
    /**
     * Used only by submitQuery, to map the chosen sortType code to its display name.
     */
    private var sortTypes: ArrayList<BnSimpleTableBean> = arrayListOf()
    /**
     * Mirrors the view model's transCang list and is handed to TransCangDialog, so the dialog
     * shows an empty list if it opens before the LiveData emits.
     */
    var transCangList: ArrayList<BnTransCang> = arrayListOf()
    /**
     * Takes the values 1, 2 or 3. It sets the packing code in submitQuery and matches which tab
     * rows are visible.
     */
    var tabIndex = 1
    /**
     * Starts as a placeholder whose statName is the "select all" text and whose other fields keep
     * BnTransCang defaults. submitQuery copies its id, name and code.
     */
    var transCang = BnTransCang()
    /**
     * Set only by the 1003 destination result. submitQuery force-unwraps this value.
     */
    var destCode: String? = null
    /**
     * btQuery refuses to submit while this is null. Only the 1003 result sets it.
     */
    var destId: Long? = null
    /**
     * Latest destination data from the view model, passed to the destination picker as its
     * starting bean.
     */
    var destFba = BnDestFBA()
    /**
     * Built up over the screen's life. A history entry replaces it whole, and submitQuery changes
     * it in place, so fields that submitQuery does not set carry over between submits.
     */
    var queryParam = BnProQueryPram()
    /**
     * A code taken from the view model's status text or from a history entry. It is matched
     * against the fieldNo values in sortTypes.
     */
    var sortType = ""
    var productResults = arrayListOf<BnProductQueryResp>()
    /**
     * Per-size rows from the size dialog or a history entry. pcsWatcher replaces it with an empty
     * list on manual edits. Several places force-unwrap it, so it must stay non-null.
     */
    var pcsList: ArrayList<BnPcs>? = arrayListOf()

    override fun getLayoutId(): Int = R.layout.fragment_product_query_question2

    override fun initViews() {
        // Using the activity as the owner means this fragment shares one view model instance with
        // the host activity.
        viewModel = ViewModelProviders.of(activity as ChengBenActivity).get(ProductDetailViewModel2::class.java)
    }

    /**
     * Seeds defaults, wires every click handler and LiveData observer, and starts the three view
     * model loads. Every view lookup goes through requireView, so this must run after the view
     * exists.
     */
    @SuppressLint("CheckResult", "SetTextI18n", "NotifyDataSetChanged")
    override fun initData() {
        super.initData()
        // Because the label starts with non-blank text, btQuery's blank check on it passes before
        // any choice is made.
        transCang.statName = getString(R.string.select_all)
        requireView().findViewById<TextView>(R.id.tvTransCang).text = getString(R.string.select_all)

        queryParam.productLargeName = getString(R.string.select_all)
        requireView().findViewById<TextView>(R.id.tvPro).text = getString(R.string.select_all)
        // Keeps the detail rows of two cached tables. If a tableName appears twice, clear() makes
        // the last occurrence win.
        val simples = JSON.parseArray(CacheManager.getInstance().getString("simpletab"), BnSimpleTable::class.java)
        for (item in simples) {
            if (item.tableName == "bas_goods_type") {
                goodsTypes.clear()
                goodsTypes.addAll(item.dtls)
            }
            if (item.tableName == "prd_sort_type") {
                sortTypes.clear()
                sortTypes.addAll(item.dtls)
            }
        }

        // pcsWatcher is initialized at construction, before initData runs, even though it is
        // declared further down.
        requireView().findViewById<ViewClearEditText>(R.id.etPcs).addTextChangedListener(pcsWatcher)

        ViewUtils.setOnClick(requireView().findViewById(R.id.tvGoodsType), object : Callback {
            override fun call() {
                clearEditFocus()
                // Sends the full option list with current check flags as JSON. The dialog's answer
                // is handled under 1006.
                var goodsStr = JSON.toJSONString(goodsTypes)
                ARouter.getInstance().build("/zmrj/DialogGoodsType").withString("goodsStr", goodsStr).navigation(activity, 1006)
            }
        })

        // The logged-in user is the default sales user. The 1004 result can later replace or clear
        // it.
        queryParam.salesUserId = ApiClient.getInfoUser().id
        queryParam.userName = ApiClient.getInfoUser().userName
        requireView().findViewById<TextView>(R.id.tvCust).text = ApiClient.getInfoUser().userName

        // These loads answer through the observers below. Until they emit, transCangList, destFba
        // and sortType keep their initial values.
        viewModel.loadTransCangs()
        viewModel.loadDestFba()
        viewModel.loadSortType()
        ViewUtils.setOnClick(requireView().findViewById(R.id.tvTransCang), object : Callback {
            override fun call() {
                TransCangDialog(activity, transCangList, object : TransCangListener {
                    override fun onTransCangSelected(dialogPlate: TransCangDialog, bn: BnTransCang) {
                        // Replaces the selection object itself. The dialog's list is not changed.
                        transCang = bn
                        requireView().findViewById<TextView>(R.id.tvTransCang).text = bn.statName
                    }

                }).show()
            }

        })

        ViewUtils.setOnClick(requireView().findViewById(R.id.tvCust), object : Callback {
            override fun call() {
                clearEditFocus()
                // An unset salesUserId is sent to the picker as 0.
                if (queryParam.salesUserId != null) {
                    ARouter.getInstance().build("/zmrj/DialogSaleUser").withInt("salesUserId", queryParam.salesUserId!!).navigation(activity, 1004)
                } else {
                    ARouter.getInstance().build("/zmrj/DialogSaleUser").withInt("salesUserId", 0).navigation(activity, 1004)
                }
            }

        })

        ViewUtils.setOnClick(requireView().findViewById(R.id.tvPro), object : Callback {
            override fun call() {
                // The product type choice comes back under 1005.
                clearEditFocus()
                ARouter.getInstance().build("/zmrj/DialogProductType").navigation(activity, 1005)
            }
        })

        // Observed with the activity as lifecycle owner, so this observer follows the activity's
        // lifecycle rather than this fragment's view.
        viewModel.getTransCangList().observe(activity, Observer {
            transCangList.clear()
            transCangList.addAll(it)
        })

        viewModel.getDestFbaResult().observe(activity, Observer {
            destFba = it
        })

        // Observed with the fragment as owner. The emitted status text is used directly as the
        // sort type code.
        viewModel.getStatusText().observe(this, Observer {
            sortType = it
        })

        // Pre-checks the goods type whose fieldName equals this literal and shows it. This runs
        // after the cache loop, so goodsTypes is already filled.
        for (item in goodsTypes) {
            if (item.fieldName == "普货") {
                item.check = true
                requireView().findViewById<TextView>(R.id.tvGoodsType).text = item.fieldName
            }
        }

        // Sets the initial tab 1 state to match tabIndex = 1. The three tab handlers and the
        // history branch of onActivityResult repeat these visibility and color settings per tab,
        // so a layout change for one tab must be copied to every copy.
        requireView().findViewById<LinearLayout>(R.id.lyPcs).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.lyVol).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tab_1).setTextColor(resources.getColor(R.color.pageTabTitleCheck))
        requireView().findViewById<View>(R.id.tab_1_line).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tab_2).setTextColor(resources.getColor(R.color.pageTabTitle))
        requireView().findViewById<View>(R.id.tab_2_line).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tab_3).setTextColor(resources.getColor(R.color.pageTabTitle))
        requireView().findViewById<View>(R.id.tab_3_line).visibility = View.GONE
        ViewUtils.setOnClick(requireView().findViewById(R.id.lyTab1), object : Callback {
            override fun call() {
                // Tab 1 shows the piece-count and volume rows and the goods-type card.
                tabIndex = 1
                requireView().findViewById<LinearLayout>(R.id.lyPcs).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.lyVol).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tab_1).setTextColor(resources.getColor(R.color.pageTabTitleCheck))
                requireView().findViewById<View>(R.id.tab_1_line).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tab_2).setTextColor(resources.getColor(R.color.pageTabTitle))
                requireView().findViewById<View>(R.id.tab_2_line).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tab_3).setTextColor(resources.getColor(R.color.pageTabTitle))
                requireView().findViewById<View>(R.id.tab_3_line).visibility = View.GONE
                requireView().findViewById<CardView>(R.id.cdGoodsType).visibility = View.VISIBLE
            }
        })

        ViewUtils.setOnClick(requireView().findViewById(R.id.lyTab2), object : Callback {
            override fun call() {
                // Tab 2 hides pieces and volume. submitQuery then sends pcs 1 and an empty
                // pcsList.
                tabIndex = 2
                requireView().findViewById<LinearLayout>(R.id.lyPcs).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.lyVol).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tab_1).setTextColor(resources.getColor(R.color.pageTabTitle))
                requireView().findViewById<View>(R.id.tab_1_line).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tab_2).setTextColor(resources.getColor(R.color.pageTabTitleCheck))
                requireView().findViewById<View>(R.id.tab_2_line).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tab_3).setTextColor(resources.getColor(R.color.pageTabTitle))
                requireView().findViewById<View>(R.id.tab_3_line).visibility = View.GONE
                requireView().findViewById<CardView>(R.id.cdGoodsType).visibility = View.VISIBLE
            }
        })

        ViewUtils.setOnClick(requireView().findViewById(R.id.lyTab3), object : Callback {
            override fun call() {
                // Tab 3 also hides the goods-type card, but goodsTypes and their checks are still
                // sent by submitQuery.
                tabIndex = 3
                requireView().findViewById<LinearLayout>(R.id.lyPcs).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.lyVol).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tab_1).setTextColor(resources.getColor(R.color.pageTabTitle))
                requireView().findViewById<View>(R.id.tab_1_line).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tab_2).setTextColor(resources.getColor(R.color.pageTabTitle))
                requireView().findViewById<View>(R.id.tab_2_line).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tab_3).setTextColor(resources.getColor(R.color.pageTabTitleCheck))
                requireView().findViewById<View>(R.id.tab_3_line).visibility = View.VISIBLE
                requireView().findViewById<CardView>(R.id.cdGoodsType).visibility = View.GONE
            }
        })

        ViewUtils.setOnClick(requireView().findViewById(R.id.btSingle), object : Callback {
            override fun call() {
                // Starts a fresh parameter that carries only the current pcsList, so earlier size
                // rows appear for editing. The result returns as 1007.
                val pram = BnProQueryPram()
                pram.pcsList = pcsList!!
                ARouter.getInstance().build("/zmrj/DialogSingleSizeQuery")
                        .withSerializable("pram", pram)
                        .navigation(activity, 1007)
            }
        })

        ViewUtils.setOnClick(requireView().findViewById(R.id.tvDest), object : Callback {
            override fun call() {
                clearEditFocus()
                // The reply under 1003 carries a "type" extra that decides how destId and destCode
                // are read.
                ARouter.getInstance().build("/zmrj/DestFbaActivity")
                        .withSerializable("bean", destFba)
                        .withLong("productLargeId", productLargeId)
                        .withString("type", "4")
                        .navigation(activity, 1003)
            }
        })

        ViewUtils.setOnClick(requireView().findViewById(R.id.btQuery), object : Callback {
            override fun call() {
                // Checks run in screen order and stop at the first failure with a toast: transCang
                // label, destination, piece count, sales user label, weight, then volume if
                // present. The piece count and weight checks run on every tab, including tabs 2
                // and 3 where those rows are hidden.
                val tvTransCang = requireView().findViewById<TextView>(R.id.tvTransCang).text.toString()
                if (tvTransCang.trim().toString() == "") {
                    ViewUtils.showToast(getString(R.string.string_choose_trans_cang_need))
                    return
                }

                // Only destId is checked here, not destCode.
                if (destId == null) {
                    ViewUtils.showToast(getString(R.string.string_dest_id_need))
                    return
                }

                val etPcsStr = requireView().findViewById<ViewClearEditText>(R.id.etPcs).text.toString()
                if (etPcsStr.trim().toString() == "") {
                    ViewUtils.showToast(getString(R.string.string_dest_pcs_need))
                    return
                }
                try {
                    // "0" and "-3" fail the lower bound. A non-integer such as "2.5" makes toInt
                    // throw, which reaches the same toast.
                    val etPcs = requireView().findViewById<ViewClearEditText>(R.id.etPcs).text.toString()
                    val etPcsLong = etPcs.trim().toString().toInt()
                    if (etPcsLong < 1) {
                        ViewUtils.showToast(getString(R.string.string_dest_pcs_need))
                        return
                    }
                } catch (e: Exception) {
                    ViewUtils.showToast(getString(R.string.string_dest_pcs_need))
                    return
                }

                // This checks the label text, not queryParam.salesUserId, so a picked entry with
                // id 0 still passes as long as its userName is not blank.
                val selec = requireView().findViewById<TextView>(R.id.tvCust).text.toString()
                if (selec.trim() == "") {
                    ViewUtils.showToast("请选择销售员")
                    return
                }

                // Checks the weight field etWeig. A parse failure and exactly 0.0 are rejected, so
                // "0.00" fails but a negative number passes.
                val etVolStr = requireView().findViewById<ViewClearEditText>(R.id.etWeig).text.toString()
                if (etVolStr.trim().toString() == "") {
                    ViewUtils.showToast(getString(R.string.string_dest_weight_not_zero))
                    return
                }
                try {
                    val etVolInt = requireView().findViewById<ViewClearEditText>(R.id.etWeig).text.toString()
                    val etVolDouble = etVolInt.trim().toString().toDouble()
                    if (etVolDouble == 0.0) {
                        ViewUtils.showToast(getString(R.string.string_dest_weight_not_zero))
                        return
                    }
                } catch (e: Exception) {
                    ViewUtils.showToast(getString(R.string.string_dest_weight_not_zero))
                    return
                }

                // volume is optional, but must be a number when given
                val volumeStr = requireView().findViewById<ViewClearEditText>(R.id.etVol).text.toString()
                if (volumeStr.trim().toString() != "") {
                    try {
                        val etVolStr = requireView().findViewById<ViewClearEditText>(R.id.etVol).text.toString()
                        val etVolDouble = etVolStr.trim().toString().toDouble()
                    } catch (e: Exception) {
                        ViewUtils.showToast(getString(R.string.string_dest_volumn_need))
                        return
                    }
                }
                // Runs only when every check above passed; submitQuery parses the same fields
                // again and depends on that.
                submitQuery()
            }

        })

        // A null or empty list only shows a toast. Otherwise the results just replace
        // productResults.
        viewModel.getProductList().observe(this, Observer {
            if(it != null){
                productResults.clear()
                productResults.addAll(it)
                if(productResults.size == 0){
                    ViewUtils.showToast(getString(R.string.not_query_any_productlist))
                }
            }else{
                ViewUtils.showToast(getString(R.string.not_query_any_productlist))
            }
        })
        viewModel.getProductCode().observe(activity, Observer {
            // Each emitted product code is passed straight to showDialog.
            showDialog(it)
        })
        // Both buttons change etPcs through setText, which fires pcsWatcher, so stepping the count
        // also empties pcsList.
        requireView().findViewById<ImageView>(R.id.imAdd).setOnClickListener {
            changeQuantity("add")
        }
        requireView().findViewById<ImageView>(R.id.imJian).setOnClickListener {
            changeQuantity("jian")
        }
    }

    /**
     * Steps the piece count by one and keeps the minus button's clickability and icon in line with
     * the value. Empty text does nothing, and "0" is first raised to "1". For example, "1" with
     * "jian" disables minus and returns, while "2" with "jian" sets "1" and switches to the first
     * icon. Text that is not an integer makes toInt throw.
     */
    @SuppressLint("SetTextI18n")
    fun changeQuantity(type: String) {
        val etPcsStr = requireView().findViewById<ViewClearEditText>(R.id.etPcs).text.toString()
        if (etPcsStr.trim().toString() != "") {
            val etPcsStr = requireView().findViewById<ViewClearEditText>(R.id.etPcs).text.toString()
            if (etPcsStr.trim().toString().toInt() == 0) {
                requireView().findViewById<ViewClearEditText>(R.id.etPcs).setText("1")
            }
            val etPcsStrTmp = requireView().findViewById<ViewClearEditText>(R.id.etPcs).text.toString()
            if (etPcsStrTmp.trim().toString().toInt() == 1 && type != "add") {
                requireView().findViewById<ImageView>(R.id.imJian).isClickable = false
                return
            }
            if (type == "add") {
                requireView().findViewById<ViewClearEditText>(R.id.etPcs).setText((requireView().findViewById<ViewClearEditText>(R.id.etPcs).text.toString().trim().toString().toInt() + 1).toString())
            } else {
                requireView().findViewById<ViewClearEditText>(R.id.etPcs).setText((requireView().findViewById<ViewClearEditText>(R.id.etPcs).text.toString().trim().toString().toInt() - 1).toString())
            }
            val etPcsStrTmp2 = requireView().findViewById<ViewClearEditText>(R.id.etPcs).text.toString()
            // At exactly 1, minus is made unclickable. Any other result re-enables it, which is
            // how "add" undoes the lock set above.
            if (etPcsStrTmp2.trim().toString().toInt() == 1) {
                requireView().findViewById<ImageView>(R.id.imJian).isClickable = false
                requireView().findViewById<ImageView>(R.id.imJian).setImageDrawable(resources.getDrawable(R.mipmap.zmrj_record_ljsj_cabfr))
            } else {
                requireView().findViewById<ImageView>(R.id.imJian).isClickable = true
                requireView().findViewById<ImageView>(R.id.imJian).setImageDrawable(resources.getDrawable(R.mipmap.zmrj_record_ljsj_ac))
            }
        }
    }

    /**
     * Called before opening pickers from initData's handlers. etPcs is not in this list.
     */
    fun clearEditFocus() {
        requireView().findViewById<ViewClearEditText>(R.id.etWeig).clearFocus()
        requireView().findViewById<ViewClearEditText>(R.id.etVol).clearFocus()
        requireView().findViewById<ViewClearEditText>(R.id.etCity).clearFocus()
        requireView().findViewById<ViewClearEditText>(R.id.etZip).clearFocus()
    }

    /**
     * Each branch matches one request code started in initData and runs only on RESULT_OK. Each
     * branch reads its result from the "data" extra, except 1003, which first switches on the
     * "type" extra.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 1004 && resultCode == Activity.RESULT_OK) {
            val bn = data?.extras?.getSerializable("data") as BnDiaoyongResp
            requireView().findViewById<TextView>(R.id.tvCust).text = bn.userName
            // A picked entry with id 0 clears salesUserId. Any other entry sets salesUserId to its
            // userId, not its id. The label and userName are updated in both cases.
            if (bn.id == 0) {
                queryParam.salesUserId = null
            } else {
                queryParam.salesUserId = bn.userId
            }
            queryParam.userName = bn.userName
        }

        if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
            val bn = data?.extras?.getSerializable("data") as BnProductType
            requireView().findViewById<TextView>(R.id.tvPro).text = bn.productLargeName
            // Both the id and the name are stored, so the name can be shown again when a history
            // entry is restored.
            queryParam.productLargeId = bn.id
            queryParam.productLargeName = bn.productLargeName
        }

        // The dialog returns the whole option list with updated check flags. If parsing gives
        // null, the old list is kept.
        if (requestCode == 1006 && resultCode == Activity.RESULT_OK) {
            val data = data?.extras?.getString("data")
            val goodsTmps = JSON.parseArray(data, BnSimpleTableBean::class.java)
            if (goodsTmps != null) {
                goodsTypes.clear()
                goodsTypes.addAll(goodsTmps)
            }
            // Joins the checked fieldNames with commas. dropLast(1) removes the trailing comma and
            // leaves an empty string as it is. For example, checked A and B give "A,B," and then
            // "A,B".
            var goodsStrName = ""
            for (item in goodsTypes) {
                if (item.check) {
                    goodsStrName += (item.fieldName + ",")
                }
            }
            goodsStrName = goodsStrName.dropLast(1)
            requireView().findViewById<TextView>(R.id.tvGoodsType).text = goodsStrName
        }

        if (requestCode == 1007 && resultCode == Activity.RESULT_OK) {
            // Totals the size rows: pieces are summed, weight adds pcs × actual per row, and
            // volume adds L × W × H × pcs per row. For example, rows (2 pcs, 50×40×30, 10) and (1
            // pcs, 100×50×50, 20) give 3 pieces, 40.0 weight and 0.12 + 0.25 = 0.37 volume.
            val pram = data?.extras?.getSerializable("data") as BnProQueryPram
            val pramPcsList = pram.pcsList
            var pcsTmp = 0
            var actualTmp = 0.0
            var volumeTmp = 0.0
            for (item: BnPcs in pramPcsList!!) {
                pcsTmp += item.pcs
                actualTmp += item.pcs * item.actual
                // cm³ to m³
                volumeTmp += (item.length * item.width * item.height * item.pcs) / 1000000.0
            }
            // The watcher is detached while the total is written, so filling the field is not
            // treated as a manual edit. pcsList is then set to the dialog's rows.
            requireView().findViewById<ViewClearEditText>(R.id.etPcs).removeTextChangedListener(pcsWatcher)
            requireView().findViewById<ViewClearEditText>(R.id.etPcs).setText(pcsTmp.toString())
            requireView().findViewById<ViewClearEditText>(R.id.etWeig).setText(actualTmp.toString())
            requireView().findViewById<ViewClearEditText>(R.id.etVol).setText(formatVolume(volumeTmp))
            pcsList = pram.pcsList
            requireView().findViewById<ViewClearEditText>(R.id.etPcs).addTextChangedListener(pcsWatcher)
        }

        if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            // The "type" extra picks the bean class and which id becomes destId: "dest" uses id,
            // "fba" uses destId, and "desthot" uses hotDestId.
            if (data?.extras?.getString("type") == "dest") {
                val bn = data?.extras?.getSerializable("data") as BnDestFBADest
                requireView().findViewById<TextView>(R.id.tvDest).text = bn.destName
                destId = bn.id
                destCode = bn.destCode
            }
            if (data?.extras?.getString("type") == "fba") {
                val bn = data?.extras?.getSerializable("data") as BnDestFBAFba
                requireView().findViewById<TextView>(R.id.tvDest).text = bn.whCode
                destId = bn.destId
                destCode = bn.destCode
            }
            if (data?.extras?.getString("type") == "desthot") {
                val bn = data?.extras?.getSerializable("data") as BnDestFBADest
                requireView().findViewById<TextView>(R.id.tvDest).text = bn.destName
                destId = bn.hotDestId
                destCode = bn.destCode
            }
            // A saved history query restores every input (labels, fields, destination, sortType,
            // size rows, transCang, goods types and packing tab) and then becomes queryParam
            // itself.
            if (data?.extras?.getString("type") == "his") {
                val bn = data?.extras?.getSerializable("data") as BnProQueryPram
                requireView().findViewById<TextView>(R.id.tvTransCang).text = bn.transCangName
                requireView().findViewById<TextView>(R.id.tvDest).text = bn.destName
                // The watcher is detached around this setText, so restoring the count is not
                // treated as a manual edit.
                requireView().findViewById<ViewClearEditText>(R.id.etPcs).removeTextChangedListener(pcsWatcher)
                requireView().findViewById<ViewClearEditText>(R.id.etPcs).setText(bn.pcs.toString())
                requireView().findViewById<ViewClearEditText>(R.id.etPcs).addTextChangedListener(pcsWatcher)
                requireView().findViewById<ViewClearEditText>(R.id.etWeig).setText(bn.actual.toString())
                // A null volcbm leaves the volume field empty, which keeps volume optional on the
                // next submit.
                if (bn.volcbm != null) {
                    requireView().findViewById<ViewClearEditText>(R.id.etVol).setText(bn.volcbm.toString())
                } else {
                    requireView().findViewById<ViewClearEditText>(R.id.etVol).setText("")
                }
                destId = bn.destId
                destCode = bn.destCode
                sortType = bn.sortType
                // pcsList is cleared and refilled in place rather than replaced, so it must be
                // non-null here.
                pcsList!!.clear()
                if (bn.pcsList != null)
                    pcsList!!.addAll(bn.pcsList!!)
                // withStatId is force-unwrapped, so the history entry must carry it.
                transCang.id = bn.withStatId!!
                transCang.statName = bn.transCangName
                transCang.statCode = bn.transCangNo
                requireView().findViewById<TextView>(R.id.tvPro).text = bn.productLargeName
                requireView().findViewById<TextView>(R.id.tvCust).text = bn.userName
                requireView().findViewById<ViewClearEditText>(R.id.etCity).setText(bn.reCity)
                requireView().findViewById<ViewClearEditText>(R.id.etZip).setText(bn.reZip)
                goodsTypes.clear()
                goodsTypes.addAll(bn.goodsTypeList)
                var goodsStrName = ""
                for (item in goodsTypes) {
                    if (item.check) {
                        goodsStrName += (item.fieldName + ",")
                    }
                }
                // Builds the same comma-joined label as the 1006 branch.
                goodsStrName = goodsStrName.dropLast(1)
                requireView().findViewById<TextView>(R.id.tvGoodsType).text = goodsStrName
                // Maps the packing code back to its tab: WPX to 1, PAK to 2, DOC to 3, mirroring
                // submitQuery. Any other code leaves the tab and tabIndex as they were.
                when (bn.packing) {
                    "WPX" -> {
                        tabIndex = 1
                        requireView().findViewById<LinearLayout>(R.id.lyPcs).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.lyVol).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tab_1).setTextColor(resources.getColor(R.color.pageTabTitleCheck))
                        requireView().findViewById<View>(R.id.tab_1_line).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tab_2).setTextColor(resources.getColor(R.color.pageTabTitle))
                        requireView().findViewById<View>(R.id.tab_2_line).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tab_3).setTextColor(resources.getColor(R.color.pageTabTitle))
                        requireView().findViewById<View>(R.id.tab_3_line).visibility = View.GONE
                        requireView().findViewById<CardView>(R.id.cdGoodsType).visibility = View.VISIBLE
                    }
                    "PAK" -> {
                        tabIndex = 2
                        requireView().findViewById<LinearLayout>(R.id.lyPcs).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.lyVol).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tab_1).setTextColor(resources.getColor(R.color.pageTabTitle))
                        requireView().findViewById<View>(R.id.tab_1_line).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tab_2).setTextColor(resources.getColor(R.color.pageTabTitleCheck))
                        requireView().findViewById<View>(R.id.tab_2_line).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tab_3).setTextColor(resources.getColor(R.color.pageTabTitle))
                        requireView().findViewById<View>(R.id.tab_3_line).visibility = View.GONE
                        requireView().findViewById<CardView>(R.id.cdGoodsType).visibility = View.VISIBLE
                    }
                    "DOC" -> {
                        tabIndex = 3
                        requireView().findViewById<LinearLayout>(R.id.lyPcs).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.lyVol).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tab_1).setTextColor(resources.getColor(R.color.pageTabTitle))
                        requireView().findViewById<View>(R.id.tab_1_line).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tab_2).setTextColor(resources.getColor(R.color.pageTabTitle))
                        requireView().findViewById<View>(R.id.tab_2_line).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tab_3).setTextColor(resources.getColor(R.color.pageTabTitleCheck))
                        requireView().findViewById<View>(R.id.tab_3_line).visibility = View.VISIBLE
                        requireView().findViewById<CardView>(R.id.cdGoodsType).visibility = View.GONE
                    }
                }
                // Replacing queryParam also brings back the entry's other fields, such as
                // salesUserId and productLargeId, for the next submit.
                queryParam = bn
            }
        }
    }

    /**
     * Allows up to ten fraction digits, drops trailing zeros and always shows the decimal
     * separator. The "#" integer part allows no leading zero, so 0.37 gives ".37" and 2.0 gives
     * "2." with a dot separator.
     */
    fun formatVolume(volum: Double): String {
        val df = DecimalFormat("#.##########")
        df.isDecimalSeparatorAlwaysShown = true
        return df.format(volum)
    }

    /**
     * Resets the cached "cbquerytag" flag to 0 whenever the fragment becomes visible again.
     * onResume does the same.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            CacheManager.getInstance().putInt("cbquerytag", 0)
        }
    }

    override fun onResume() {
        super.onResume()
        CacheManager.getInstance().putInt("cbquerytag", 0)
    }

    /**
     * Copies the checked inputs into queryParam and navigates. It expects btQuery's checks to have
     * passed, since it parses pcs, weight and volume again and force-unwraps destCode.
     */
    fun submitQuery() {
        queryParam.goodsTypeList = goodsTypes
        queryParam.withStatId = transCang.id
        queryParam.transCangName = transCang.statName
        queryParam.transCangNo = transCang.statCode

        // The destination name is taken from the label, which the 1003 result fills with destName,
        // whCode or the history entry's destName.
        queryParam.destName = requireView().findViewById<TextView>(R.id.tvDest).text.toString().trim().toString()

        queryParam.destCode = destCode!!
        queryParam.destId = destId
        when (tabIndex) {
            1 -> {
                queryParam.packing = "WPX"
                // On tab 1, pcs comes from the field, while the expanded list below comes from
                // pcsList.
                queryParam.pcs = requireView().findViewById<ViewClearEditText>(R.id.etPcs).text.toString().trim().toString().toInt()
                // one entry per single piece
                var list = arrayListOf<BnPcs>()
                // Expands each size row into item.pcs rows of one piece each. For example, a row
                // with pcs 3 becomes three identical rows with pcs 1. A row with pcs 0 or less
                // adds nothing, because 1..0 is an empty range.
                if (pcsList != null) {
                    for (item in pcsList!!) {
                        for (i in 1..item.pcs) {
                            val bn = BnPcs()
                            bn.pcs = 1
                            bn.length = item.length
                            bn.width = item.width
                            bn.height = item.height
                            bn.actual = item.actual
                            list.add(bn)
                        }
                    }
                }
                queryParam.pcsList = list
            }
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
        // Weight is parsed again. btQuery has already shown that it parses and is not 0.0.
        queryParam.actual = requireView().findViewById<ViewClearEditText>(R.id.etWeig).text.toString().trim().toString().toDouble()
        val etVol = requireView().findViewById<ViewClearEditText>(R.id.etVol).text.toString()
        // An empty volume field sends volcbm as null. Otherwise the parsed number is sent.
        if (etVol.trim().toString() != "") {
            val volume = requireView().findViewById<ViewClearEditText>(R.id.etVol).text.toString().trim().toString().toDouble()
            queryParam.volcbm = requireView().findViewById<ViewClearEditText>(R.id.etVol).text.toString().trim().toString().toDouble()
        } else {
            queryParam.volcbm = null
        }
        queryParam.reCity = requireView().findViewById<ViewClearEditText>(R.id.etCity).text.toString().trim().toString()
        queryParam.reZip = requireView().findViewById<ViewClearEditText>(R.id.etZip).text.toString().trim().toString()
        // Sends the checked fieldNo codes, or null rather than an empty list when nothing is
        // checked.
        var list: ArrayList<String> = arrayListOf()
        for (item in goodsTypes) {
            if (item.check) {
                list.add(item.fieldNo)
            }
        }
        if (list.size == 0) {
            queryParam.goodsTypes = null
        } else {
            queryParam.goodsTypes = list
        }
        queryParam.sortType = sortType
        // Looks up the display name for sortType. If no fieldNo matches, sortTypeName keeps what
        // queryParam already held, for example from a restored history entry.
        for (sortTypeTmp in sortTypes) {
            if (sortTypeTmp.fieldNo == sortType) {
                queryParam.sortTypeName = sortTypeTmp.fieldName
            }
        }
        // If parsing fails or the cache entry is missing, the error is logged and the history
        // starts empty. When more than one entry exists, the oldest is dropped before appending.
        // For example, [a, b] becomes [b, new] and [a] becomes [a, new], so the list stays at two
        // entries once it reaches two.
        val listHisJson = CacheManager.getInstance().getString("proqueryhislist4")
        var listHisArray: ArrayList<BnProQueryPram> = arrayListOf()
        try {
            listHisArray.addAll(JSON.parseArray(listHisJson, BnProQueryPram::class.java))
        } catch (e: Exception) {
            LogUtil.e("listHisJson_Exception", e.toString())
        }
        if (listHisArray.size > 1) {
            listHisArray.removeAt(0)
        }
        listHisArray.add(queryParam)
        CacheManager.getInstance().putString("proqueryhislist4", JSON.toJSONString(listHisArray))
        // Started without a request code, so no result comes back to onActivityResult.
        ARouter.getInstance().build("/zmrj/ProductQueryShowActivityTwo").withSerializable("pram", queryParam).navigation()
    }

    // editing the piece count by hand drops the per-size breakdown
    private val pcsWatcher = object : TextWatcher {
        // Any change to etPcs, including steps from changeQuantity, swaps pcsList for a new empty
        // list. The 1007 and history branches detach this watcher while they set the text.
        override fun afterTextChanged(s: Editable) {
            pcsList = arrayListOf()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
