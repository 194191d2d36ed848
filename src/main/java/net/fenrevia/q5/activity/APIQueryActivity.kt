/*
 * Collects shipment query criteria (agent, destination, product type, goods types, packing mode,
 * piece count, weight, volume, city and zip) into a BnProQueryPram, validates them, saves the
 * query in a short cached history and opens the result screen. bindViewModel reads lookup tables
 * from the "simpletab" cache, asks ProductViewModel for agents, destination data and a sort type,
 * and wires click handlers that open pickers through ARouter with request codes. onActivityResult
 * writes each picker's result back into the form and pram, and its "his" branch restores a whole
 * earlier query. pcsList holds per-size pieces from the single-size dialog. pcsWatcher empties
 * pcsList whenever the piece-count text changes, so code that fills that field itself detaches the
 * watcher first. submitQuery turns the packing mode and the form text into the final request
 * fields.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON

import java.text.DecimalFormat

import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.LogUtil
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.libroot.ui.view.ViewClearEditText
import net.fenrevia.q5.R
import net.fenrevia.q5.dialog.DailiDialog
import net.fenrevia.q5.dialog.OnDailiSelectListener
import net.fenrevia.q5.model.pram.BnPcs
import net.fenrevia.q5.model.pram.BnProQueryPram
import net.fenrevia.q5.model.resp.BnDaili
import net.fenrevia.q5.model.resp.BnDestFBA
import net.fenrevia.q5.model.resp.BnDestFBADest
import net.fenrevia.q5.model.resp.BnDestFBAFba
import net.fenrevia.q5.model.resp.BnProductQueryResp
import net.fenrevia.q5.model.resp.BnProductType
import net.fenrevia.q5.model.resp.BnSimpleTable
import net.fenrevia.q5.model.resp.BnSimpleTableBean
import net.fenrevia.q5.viewmodel.ProductViewModel

/**
 * The route path lets ARouter open this screen by name. The mutable fields below carry the user's
 * choices between the click handlers, onActivityResult and submitQuery.
 */
@Route(path = "/zmrj/APIQueryActivity")
class APIQueryActivity : ViewModelActivity<ProductViewModel>() {
    override fun getLayoutId(): Int {
        return R.layout.qudao_query_activity
    }

    /**
     * Null until a destination or history entry is picked; the query button refuses to continue
     * while it is null, and submitQuery copies it into pram.destId.
     */
    var destId: Long? = null
    /**
     * This class never reassigns it, so the destination picker receives 0 unless it is set from
     * outside.
     */
    var productLargeId: Long = 0
    /**
     * Filled from the cached "bas_goods_type" table. Each entry's check flag marks a selection,
     * and submitQuery sends the fieldNo of every checked entry.
     */
    var goodsTypeList = arrayListOf<BnSimpleTableBean>()
    /**
     * The agentList observer clears and refills this same instance; DailiDialog is given it at
     * click time, so it is empty if tapped before the agents load.
     */
    var agents = arrayListOf<BnDaili>()
    /**
     * 1, 2 and 3 are set by the three tabs; submitQuery maps them to "WPX", "PAK" and "DOC", and
     * history restore maps them back.
     */
    var packingMode = 1
    /**
     * Replaced by each destDetail emission and forwarded to the destination picker as "bean".
     */
    var destFba = BnDestFBA()
    /**
     * The request being built. The agent and product pickers, the destination results and
     * submitQuery all mutate it. A history restore swaps in the stored object, so later edits go
     * into that object.
     */
    var pram = BnProQueryPram()
    /**
     * A fieldNo from productParam; submitQuery matches it against sortTypes to fill sortTypeName.
     */
    var sortType = ""
    private var sortTypes = arrayListOf<BnSimpleTableBean>()
    var productResults = arrayListOf<BnProductQueryResp>()
    /**
     * Size groups from the single-size dialog, each carrying its own piece count. It is emptied by
     * pcsWatcher and by tabs 2 and 3.
     */
    var pcsList = arrayListOf<BnPcs>()
    override fun initTitle(title: TextView?) {
        // bindViewModel dereferences viewModel, which is only assigned here.
        ARouter.getInstance().inject(this)
        viewModel = ViewModelProviders.of(this).get(ProductViewModel::class.java)

        title?.text = getString(R.string.api_query_title)
    }

    @SuppressLint("CheckResult", "SetTextI18n", "NotifyDataSetChanged")
    override fun bindViewModel() {
        super.bindViewModel()
        // The agent label starts non-blank, so the blank check in the query handler only stops a
        // query if a picked or restored agent name leaves it empty.
        findViewById<TextView>(R.id.tvTransCang).text = "全部API"

        findViewById<TextView>(R.id.tvPro).text = getString(R.string.select_all)
        pram.productLargeName = getString(R.string.select_all)

        // Only two table names are used. Each match clears its list before adding, so if a name
        // appears twice the later table wins.
        JSON.parseArray(CacheManager.getInstance().getString("simpletab"), BnSimpleTable::class.java).forEach {
            if (it.tableName == "bas_goods_type") {
                goodsTypeList.clear()
                goodsTypeList.addAll(it.dtls)
            }
            if (it.tableName == "prd_sort_type") {
                sortTypes.clear()
                sortTypes.addAll(it.dtls)
            }
        }

        // Results arrive through the observers registered below. LiveData hands an observer the
        // latest value once it is active, so starting the loads first does not lose results.
        viewModel.loadAgentList()
        viewModel.loadDestDetail()
        viewModel.loadProductParam()

        ViewUtils.setOnClick(findViewById<TextView>(R.id.tvTransCang), object :Callback{
            override fun call() {
                DailiDialog(this@APIQueryActivity, agents,
                    object : OnDailiSelectListener {
                        override fun onDailiSelected(dialogPlate: DailiDialog, bn: BnDaili) {
                            // Replaces any earlier selection with a one-element list holding the
                            // chosen agent's id.
                            pram.agentIds = arrayListOf(bn.id!!)
                            pram.agentName = bn.agentName
                            pram.agentCode = bn.agentCode
                            findViewById<TextView>(R.id.tvTransCang).text = bn.agentName

                        }
                    }).show()
            }
        })

        viewModel.agentList.observe(this, object : Observer<List<BnDaili>> {
            override fun onChanged(data: List<BnDaili>) {
                agents.apply {
                    clear()
                    addAll(data)
                }
            }
        })

        viewModel.productParam.observe(this, object : Observer<String> {
            override fun onChanged(p0: String) {
                sortType = p0
            }
        })

        viewModel.destDetail.observe(this, object : Observer<BnDestFBA> {
            override fun onChanged(data: BnDestFBA) {
                destFba = data
            }
        })

        // This runs after the cache parse at 78, so the list is already filled; the matching entry
        // is pre-checked and shown. If nothing matches, no type is preselected.
        goodsTypeList.forEach {
            if (it.fieldName == "普货") {//默认普货
                it.check = true
                findViewById<TextView>(R.id.tvGoodsType).text = it.fieldName
            }
        }
        // The initial layout mirrors the tab 1 handler so the screen agrees with the default
        // packingMode of 1.
        findViewById<LinearLayout>(R.id.lyPcs).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.lyVol).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tab_1).setTextColor(resources.getColor(R.color.tab_text_selected))
        findViewById<View>(R.id.tab_1_line).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tab_2).setTextColor(resources.getColor(R.color.tab_text_normal))
        findViewById<View>(R.id.tab_2_line).visibility = View.GONE
        findViewById<TextView>(R.id.tab_3).setTextColor(resources.getColor(R.color.tab_text_normal))
        findViewById<View>(R.id.tab_3_line).visibility = View.GONE


        // Each tab sets packingMode and the matching visibility. Only tab 1 shows the piece,
        // volume and single-size controls, and tab 3 also hides the goods-type card.
        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.lyTab1), object : Callback {
            override fun call() {
                packingMode = 1
                findViewById<LinearLayout>(R.id.lyPcs).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.lyVol).visibility = View.VISIBLE
                findViewById<Button>(R.id.btSingle).visibility = View.VISIBLE

                findViewById<TextView>(R.id.tab_1).setTextColor(resources.getColor(R.color.tab_text_selected))
                findViewById<View>(R.id.tab_1_line).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tab_2).setTextColor(resources.getColor(R.color.tab_text_normal))
                findViewById<View>(R.id.tab_2_line).visibility = View.GONE
                findViewById<TextView>(R.id.tab_3).setTextColor(resources.getColor(R.color.tab_text_normal))
                findViewById<View>(R.id.tab_3_line).visibility = View.GONE

                findViewById<CardView>(R.id.cdGoodsType).visibility = View.VISIBLE
            }
        })
        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.lyTab2), object : Callback {
            override fun call() {
                packingMode = 2
                findViewById<LinearLayout>(R.id.lyPcs).visibility = View.GONE
                findViewById<LinearLayout>(R.id.lyVol).visibility = View.GONE
                findViewById<Button>(R.id.btSingle).visibility = View.GONE

                // The parcel modes send an empty pcsList, so any size groups are dropped here with
                // a fresh list.
                pcsList = ArrayList()

                findViewById<TextView>(R.id.tab_1).setTextColor(resources.getColor(R.color.tab_text_normal))
                findViewById<View>(R.id.tab_1_line).visibility = View.GONE
                findViewById<TextView>(R.id.tab_2).setTextColor(resources.getColor(R.color.tab_text_selected))
                findViewById<View>(R.id.tab_2_line).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tab_3).setTextColor(resources.getColor(R.color.tab_text_normal))
                findViewById<View>(R.id.tab_3_line).visibility = View.GONE

                findViewById<CardView>(R.id.cdGoodsType).visibility = View.VISIBLE
            }
        })
        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.lyTab3), object : Callback {
            override fun call() {
                packingMode = 3
                findViewById<LinearLayout>(R.id.lyPcs).visibility = View.GONE
                findViewById<LinearLayout>(R.id.lyVol).visibility = View.GONE
                findViewById<Button>(R.id.btSingle).visibility = View.GONE
                pcsList = ArrayList()

                findViewById<TextView>(R.id.tab_1).setTextColor(resources.getColor(R.color.tab_text_normal))
                findViewById<View>(R.id.tab_1_line).visibility = View.GONE
                findViewById<TextView>(R.id.tab_2).setTextColor(resources.getColor(R.color.tab_text_normal))
                findViewById<View>(R.id.tab_2_line).visibility = View.GONE
                findViewById<TextView>(R.id.tab_3).setTextColor(resources.getColor(R.color.tab_text_selected))
                findViewById<View>(R.id.tab_3_line).visibility = View.VISIBLE

                findViewById<CardView>(R.id.cdGoodsType).visibility = View.GONE
            }
        })
        findViewById<TextView>(R.id.tvBigType4).text = getString(R.string.big_type_all)

        ViewUtils.setOnClick(findViewById<TextView>(R.id.tvDest), object : Callback {
            override fun call() {
                clearEditFocus()
                // Results come back under request code 1003, and onActivityResult splits them by
                // the "type" extra.
                ARouter.getInstance().build("/zmrj/DestFbaActivity")
                    .withSerializable("bean", destFba)
                    .withLong("productLargeId", productLargeId)
                    .withString("type", "1")
                    .navigation(this@APIQueryActivity, 1003)
            }
        })
        ViewUtils.setOnClick(findViewById<TextView>(R.id.tvPro), object : Callback {
            override fun call() {
                clearEditFocus()

                // The chosen product type returns under request code 1005.
                ARouter.getInstance()
                    .build("/zmrj/DialogProductType")
                    .navigation(this@APIQueryActivity, 1005)
            }
        })
        ViewUtils.setOnClick(findViewById<TextView>(R.id.tvGoodsType), object : Callback {
            override fun call() {
                clearEditFocus()

                // The check flags are serialised so the dialog can show the current selection; the
                // full list comes back as JSON under code 1006.
                val goodsSrc = JSON.toJSONString(goodsTypeList)
                //选择货物类型窗口
                ARouter.getInstance().build("/zmrj/DialogGoodsType")
                    .withString("goodsStr", goodsSrc)
                    .navigation(this@APIQueryActivity, 1006)
            }
        })
        ViewUtils.setOnClick(findViewById<Button>(R.id.btSingle), object : Callback {
            override fun call() {
                // A fresh parameter object carrying only the current size groups lets the dialog
                // prefill them; its result returns under code 1004.
                val pcsParam = BnProQueryPram()
                pcsParam.pcsList = pcsList
                ARouter.getInstance().build("/zmrj/DialogSingleSizeQuery")
                    .withSerializable("pram", pcsParam)
                    .navigation(this@APIQueryActivity, 1004)
            }
        })

        // Attached once here; the result handlers remove and re-add it around their own writes to
        // this field.
        findViewById<ViewClearEditText>(R.id.etPcs).addTextChangedListener(pcsWatcher)

        ViewUtils.setOnClick(findViewById<Button>(R.id.btQuery), object : Callback {
            override fun call() {
                // Each check shows a toast and stops at the first failure, so submitQuery can
                // assume the count and weight parse.
                val tvTransCangStr = findViewById<TextView>(R.id.tvTransCang).text.toString()
                if (tvTransCangStr.trim() == "") {
                    ViewUtils.showToast(getString(R.string.please_select_trans_cang))
                    return
                }
                if (destId == null) {
                    ViewUtils.showToast(getString(R.string.please_select_dest))
                    return
                }

                val etPcsStr = findViewById<ViewClearEditText>(R.id.etPcs).text.toString()
                // The count must parse as an Int of at least 1; "0", "-2", "2.5" and "abc" all
                // produce the same message.
                if (etPcsStr.trim() == "") {
                    ViewUtils.showToast(getString(R.string.pcs_must_be_positive))
                    return
                } else {
                    try {
                        val v = findViewById<ViewClearEditText>(R.id.etPcs).text.toString().trim().toInt()
                        if (v < 1){
                            ViewUtils.showToast(getString(R.string.pcs_must_be_positive))
                            return
                        }
                    } catch (e: Exception) {
                        ViewUtils.showToast(getString(R.string.pcs_must_be_positive))
                        return
                    }
                }

                val etWeigStr = findViewById<ViewClearEditText>(R.id.etWeig).text.toString()
                // The weight must parse as a Double other than exactly 0.0, so "0" and "0.00" are
                // rejected here.
                if (etWeigStr.trim() == "") {
                    ViewUtils.showToast(getString(R.string.weight_not_zero))
                    return
                } else {
                    try {
                        val d = findViewById<ViewClearEditText>(R.id.etWeig).text.toString().trim()
                            .toDouble()
                        if (d == 0.0) {
                            ViewUtils.showToast(getString(R.string.weight_not_zero))
                            return
                        }
                    } catch (e: Exception) {
                        ViewUtils.showToast(getString(R.string.weight_not_zero))
                        return
                    }
                }

                val vol = findViewById<ViewClearEditText>(R.id.etVol).text.toString()
                // Volume is optional; if it is blank, submitQuery sends null, and if it is filled
                // it must parse as a Double.
                if (vol.trim() != "") {
                    try {
                        findViewById<ViewClearEditText>(R.id.etVol).text.toString().trim()
                            .toDouble()
                    } catch (e: Exception) {
                        ViewUtils.showToast(getString(R.string.volume_invalid))
                        return
                    }
                }

                submitQuery()
            }
        })

        // A null list and an empty list both show the no-product toast; a non-null list replaces
        // productResults.
        viewModel.productList.observe(this, object : Observer<List<BnProductQueryResp>?> {
            override fun onChanged(data: List<BnProductQueryResp>?) {
                if (data != null) {
                    productResults.clear()
                    productResults.addAll(data)
                    if (productResults.size == 0) {
                        ViewUtils.showToast(getString(R.string.no_product_found))
                    }
                } else {
                    ViewUtils.showToast(getString(R.string.no_product_found))
                }
            }
        })
        viewModel.productName.observe(this, object : Observer<String> {
            override fun onChanged(name: String) {
                showDialog(name)
            }
        })

        // Both buttons go through changePcsCount; any type other than "add" decrements.
        findViewById<ImageView>(R.id.imAdd).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                changePcsCount("add")
            }
        })
        findViewById<ImageView>(R.id.imJian).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                changePcsCount("jian")
            }
        })
    }

    /**
     * Only RESULT_OK results are applied. Code 1003 carries four result shapes, told apart by the
     * "type" extra.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
            // The product picker's choice sets both the label and the id and name sent in the
            // request.
            val bn = data?.extras?.getSerializable("data") as BnProductType
            findViewById<TextView>(R.id.tvPro).text = bn.productLargeName
            pram.productLargeId = bn.id
            pram.productLargeName = bn.productLargeName
        }
        if (requestCode == 1006 && resultCode == Activity.RESULT_OK) {
            val goodstypestr = data?.extras?.getString("data")
            // If the returned JSON parses to null, the previous selection is kept, but the label
            // is still rebuilt from it.
            val list =  JSON.parseArray(goodstypestr, BnSimpleTableBean::class.java)
            if (list != null){
                goodsTypeList.clear()
                goodsTypeList.addAll(list)
            }
            // Checked names are joined with commas and the trailing one is dropped, for example
            // "A,B," becomes "A,B"; with nothing checked the label is empty.
            var goodsStr = ""
            goodsTypeList.forEach {
                if (it.check) {
                    goodsStr = goodsStr + it.fieldName + ","
                }
            }
            goodsStr = goodsStr.dropLast(1)
            findViewById<TextView>(R.id.tvGoodsType).text = goodsStr
        }
        // A plain destination supplies its own id.
        if (requestCode == 1003 && resultCode == Activity.RESULT_OK && data?.extras?.getString("type") == "dest") {
            val bn = data?.extras?.getSerializable("data") as BnDestFBADest
            findViewById<TextView>(R.id.tvDest).text = bn.destName
            destId = bn.id
            pram.destCode = bn.destCode
            pram.destName = bn.destName
        }
        // An FBA warehouse shows its whCode, while the id sent is that warehouse's destId.
        if (requestCode == 1003 && resultCode == Activity.RESULT_OK && data?.extras?.getString("type") == "fba") {
            val bn = data?.extras?.getSerializable("data") as BnDestFBAFba
            findViewById<TextView>(R.id.tvDest).text = bn.whCode
            destId = bn.destId
            pram.destCode = bn.destCode
            pram.destName = bn.destName
        }
        // A hot destination uses hotDestId rather than id.
        if (requestCode == 1003 && resultCode == Activity.RESULT_OK && data?.extras?.getString("type") == "desthot") {
            val bn = data?.extras?.getSerializable("data") as BnDestFBADest
            findViewById<TextView>(R.id.tvDest).text = bn.destName
            destId = bn.hotDestId
            pram.destCode = bn.destCode
            pram.destName = bn.destName
        }
        // Restores a whole earlier query into the form, the tabs and pram.
        if (requestCode == 1003 && resultCode == Activity.RESULT_OK && data?.extras?.getString("type") == "his") {
            val hispram = data?.extras?.getSerializable("data") as BnProQueryPram
            findViewById<TextView>(R.id.tvTransCang).text = hispram.agentName
            findViewById<TextView>(R.id.tvDest).text = hispram.destName
            // The watcher is detached so setting the count does not run it; pcsList is then taken
            // from the history entry at 400.
            findViewById<ViewClearEditText>(R.id.etPcs).removeTextChangedListener(pcsWatcher)
            findViewById<ViewClearEditText>(R.id.etPcs).setText(hispram.pcs.toString())
            findViewById<ViewClearEditText>(R.id.etPcs).addTextChangedListener(pcsWatcher)
            findViewById<ViewClearEditText>(R.id.etWeig).setText(hispram.actual.toString())
            // A stored null volume becomes an empty field, which submitQuery turns back into null.
            if (hispram.volcbm == null) {
                findViewById<ViewClearEditText>(R.id.etVol).setText("")
            } else {
                findViewById<ViewClearEditText>(R.id.etVol).setText(hispram.volcbm.toString())
            }
            destId = hispram.destId
            findViewById<TextView>(R.id.tvPro).text = hispram.productLargeName
            findViewById<ViewClearEditText>(R.id.etCity).setText(hispram.reCity)
            findViewById<ViewClearEditText>(R.id.etZip).setText(hispram.reZip)

            // The stored list, check flags included, replaces the current one so the earlier goods
            // selection is re-checked.
            goodsTypeList.clear()
            pcsList = hispram.pcsList

            goodsTypeList.addAll(hispram.goodsTypeList)
            var goodsStr = ""
            goodsTypeList.forEach {
                if (it.check) {
                    goodsStr = goodsStr + it.fieldName + ","
                }
            }
            goodsStr = goodsStr.dropLast(1)
            findViewById<TextView>(R.id.tvGoodsType).text = goodsStr
            // Maps the stored packing code back to a mode and tab look; an unknown code leaves
            // packingMode and the tabs unchanged.
            when (hispram.packing) {
                "WPX" -> {
                    packingMode = 1
                    findViewById<LinearLayout>(R.id.lyPcs).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.lyVol).visibility = View.VISIBLE

                    findViewById<TextView>(R.id.tab_1).setTextColor(resources.getColor(R.color.tab_text_selected))
                    findViewById<View>(R.id.tab_1_line).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tab_2).setTextColor(resources.getColor(R.color.tab_text_normal))
                    findViewById<View>(R.id.tab_2_line).visibility = View.GONE
                    findViewById<TextView>(R.id.tab_3).setTextColor(resources.getColor(R.color.tab_text_normal))
                    findViewById<View>(R.id.tab_3_line).visibility = View.GONE

                    findViewById<CardView>(R.id.cdGoodsType).visibility = View.VISIBLE
                }
                "PAK" -> {
                    packingMode = 2
                    findViewById<LinearLayout>(R.id.lyPcs).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.lyVol).visibility = View.GONE

                    findViewById<TextView>(R.id.tab_1).setTextColor(resources.getColor(R.color.tab_text_normal))
                    findViewById<View>(R.id.tab_1_line).visibility = View.GONE
                    findViewById<TextView>(R.id.tab_2).setTextColor(resources.getColor(R.color.tab_text_selected))
                    findViewById<View>(R.id.tab_2_line).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tab_3).setTextColor(resources.getColor(R.color.tab_text_normal))
                    findViewById<View>(R.id.tab_3_line).visibility = View.GONE

                    findViewById<CardView>(R.id.cdGoodsType).visibility = View.VISIBLE
                }
                "DOC" -> {
                    packingMode = 3
                    findViewById<LinearLayout>(R.id.lyPcs).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.lyVol).visibility = View.GONE

                    findViewById<TextView>(R.id.tab_1).setTextColor(resources.getColor(R.color.tab_text_normal))
                    findViewById<View>(R.id.tab_1_line).visibility = View.GONE
                    findViewById<TextView>(R.id.tab_2).setTextColor(resources.getColor(R.color.tab_text_normal))
                    findViewById<View>(R.id.tab_2_line).visibility = View.GONE
                    findViewById<TextView>(R.id.tab_3).setTextColor(resources.getColor(R.color.tab_text_selected))
                    findViewById<View>(R.id.tab_3_line).visibility = View.VISIBLE

                    findViewById<CardView>(R.id.cdGoodsType).visibility = View.GONE
                }
            }
            // Assigned last, so the restored object becomes the one later pickers and submitQuery
            // mutate.
            pram = hispram
        }
        if (requestCode == 1004 && resultCode == Activity.RESULT_OK) {
            // This local shadows the pram field; only its pcsList is read.
            val pram = data?.extras?.getSerializable("data") as BnProQueryPram
            var totalPcs = 0
            var totalWeig = 0.0
            var totalVol = 0.0
            // Worked example: groups {pcs 2, actual 10.5, 50x40x30} and {pcs 1, actual 3,
            // 100x100x100} give totalPcs 3, totalWeig 2*10.5+3 = 24.0 and totalVol 0.12+1.0 =
            // 1.12.
            pram.pcsList!!.forEach {
                totalPcs += it.pcs
                totalWeig += it.actual * it.pcs
                totalVol += (it.length * it.width * it.height * it.pcs / 1000000.0)
            }
            // Without detaching, the setText below would fire pcsWatcher and wipe pcsList; pcsList
            // is assigned before the watcher is reattached.
            findViewById<ViewClearEditText>(R.id.etPcs).removeTextChangedListener(pcsWatcher)
            findViewById<ViewClearEditText>(R.id.etPcs).setText(totalPcs.toString())
            findViewById<ViewClearEditText>(R.id.etWeig).setText(totalWeig.toString())
            findViewById<ViewClearEditText>(R.id.etVol).setText(formatVolume(totalVol))

            pcsList = pram.pcsList!!

            findViewById<ViewClearEditText>(R.id.etPcs).addTextChangedListener(pcsWatcher)
        }
    }

    fun submitQuery() {
        pram.destId = destId
        when (packingMode) {
            1 -> {
                pram.packing = "WPX"
                pram.pcs = findViewById<ViewClearEditText>(R.id.etPcs).text.toString().trim().toInt()
                pram.pcsList =  ArrayList()
                // Each group is expanded into one BnPcs per piece, so a group with pcs 3 adds
                // three copies of its sizes and weight; a pcs below 1 adds none.
                pcsList.forEach {
                    for (i in 1..it.pcs){
                        pram.pcsList!!.add(BnPcs().apply {
                            length = it.length
                            width = it.width
                            height = it.height
                            actual = it.actual
                        })
                    }
                }
            }
            // Parcel and document modes always send one piece and no sizes.
            2 -> {
                pram.packing = "PAK"
                pram.pcs = 1
                pram.pcsList = ArrayList()
            }
            3 -> {
                pram.packing = "DOC"
                pram.pcs = 1
                pram.pcsList = ArrayList()
            }
        }
        pram.actual = findViewById<ViewClearEditText>(R.id.etWeig).text.toString().trim().toDouble()
        if (findViewById<ViewClearEditText>(R.id.etVol).text.toString().trim() != "") {
            pram.volcbm = findViewById<ViewClearEditText>(R.id.etVol).text.toString().trim().toDouble()
        } else {
            pram.volcbm = null
        }
        pram.reCity = findViewById<ViewClearEditText>(R.id.etCity).text.toString().trim()
        pram.reZip = findViewById<ViewClearEditText>(R.id.etZip).text.toString().trim()

        // With no goods type checked, goodsTypes is sent as null rather than an empty list.
        val goodsStrs = arrayListOf<String>()
        goodsTypeList.forEach {
            if (it.check) {
                goodsStrs.add(it.fieldNo)
            }
        }
        if (goodsStrs.size == 0) {
            pram.goodsTypes = null
        } else {
            pram.goodsTypes = goodsStrs
        }
        // The last entry whose fieldNo matches supplies the name; if none matches, sortTypeName
        // keeps its previous value.
        pram.sortType = sortType
        sortTypes.forEach {
            if (it.fieldNo == sortType) {
                pram.sortTypeName = it.fieldName
            }
        }
        // The whole list with flags is kept so a history restore can re-check the same entries.
        pram.goodsTypeList = goodsTypeList

        // An unparseable or missing history is logged and treated as empty.
        val listHisJsonOld = CacheManager.getInstance().getString("proqueryhislist1")
        val listHis = arrayListOf<BnProQueryPram>()
        try {
            listHis.addAll(JSON.parseArray(listHisJsonOld, BnProQueryPram::class.java))
        } catch (e: Exception) {
            LogUtil.e("listHisJson_Exception", e.toString())
        }
        // This keeps at most two entries: with two stored, the oldest is dropped and the new query
        // added, leaving two.
        if (listHis.size > 1) {
            listHis.removeAt(0)
        }
        listHis.add(pram)
        CacheManager.getInstance().putString("proqueryhislist1", JSON.toJSONString(listHis))

        // The history is already serialised, so later changes to pram do not alter the stored
        // copy.
        ARouter.getInstance().build("/zmrj/APIQueryShowActivity")
            .withSerializable("pram", pram).navigation()
    }

    @SuppressLint("SetTextI18n")
    fun changePcsCount(type: String) {
        val etPcs = findViewById<ViewClearEditText>(R.id.etPcs)
        val imJian = findViewById<ImageView>(R.id.imJian)
        // A blank field is left as it is.
        if (etPcs.text.toString().trim() != "") {
            // A count of 0 is first raised to 1.
            if (etPcs.text.toString().trim().toInt() == 0) {
                etPcs.setText("1")
            }
            // At 1, decrementing is refused: the minus button is made unclickable and nothing
            // changes.
            if (etPcs.text.toString().trim().toInt() == 1 && type != "add") {
                imJian.isClickable = false
                return
            }
            if (type == "add") {
                etPcs.setText((etPcs.text.toString().trim().toInt() + 1).toString())
            } else {
                etPcs.setText((etPcs.text.toString().trim().toInt() - 1).toString())
            }
            // After the change, minus is clickable only when the count is above 1, for example 2
            // after a decrement from 3.
            if (etPcs.text.toString().trim().toInt() == 1) {
                imJian.isClickable = false
                imJian.setImageDrawable(resources.getDrawable(R.drawable.icon_jian_can_click))
            } else {
                imJian.isClickable = true
                imJian.setImageDrawable(resources.getDrawable(R.drawable.icon_jian_gray))
            }
        }
    }

    /**
     * Any edit to the count, whether typed or made by changePcsCount, drops the size groups so
     * they cannot disagree with the typed total.
     */
    private val pcsWatcher = object : TextWatcher {
        override fun afterTextChanged(editable: Editable) {
            pcsList = ArrayList()
        }

        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}

    }

    /**
     * Called before opening pickers; the piece-count field is not included.
     */
    fun clearEditFocus() {
        findViewById<ViewClearEditText>(R.id.etWeig).clearFocus()
        findViewById<ViewClearEditText>(R.id.etVol).clearFocus()
        findViewById<ViewClearEditText>(R.id.etCity).clearFocus()
        findViewById<ViewClearEditText>(R.id.etZip).clearFocus()
    }

    /**
     * Gives up to ten decimals with the separator always shown, so 1.12 becomes "1.12" and 1.0
     * becomes "1.".
     */
    fun formatVolume(number: Double): String {
        val decimalFormat = DecimalFormat("#.##########")
        decimalFormat.isDecimalSeparatorAlwaysShown = true
        return decimalFormat.format(number)
    }
}
