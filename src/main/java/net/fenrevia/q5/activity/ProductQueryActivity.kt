/*
 * Builds a product price-query form and hands the finished query to a results screen.
 * bindViewModel reads cached lookup tables, starts three view-model loads, and wires the pickers.
 * Each picker opens a routed screen with a request code, and onActivityResult copies the returned
 * value into fields and queryParam. btQuery validates the inputs before calling submitQuery.
 * submitQuery fills queryParam from those fields, saves it to a small cached history, and routes
 * to the result screen. The textWatcher on etPcs clears pcsList on any edit, so code that sets
 * etPcs itself removes the watcher first when it needs to keep pcsList.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.activity_query_wl.*
import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.LogUtil
import net.fenrevia.libroot.util.setOnClick
import net.fenrevia.libroot.util.showToast
import net.fenrevia.q5.R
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
import net.fenrevia.q5.model.resp.BnVip
import net.fenrevia.q5.viewmodel.TransitViewModel

/**
 * Registered under this route path so other screens can open it through ARouter.
 */
@Route(path = "/zmrj/ProductQueryActivity")
class ProductQueryActivity : ViewModelActivity<TransitViewModel>() {

    /**
     * Destination id picked on the destination screen (request 1003); btQuery refuses to submit
     * while it is null.
     */
    var destId: Long? = null
        private set
    /**
     * Set at the same time as destId; submitQuery copies it with a non-null assertion.
     */
    private var destCode: String? = null
    /**
     * Declared val with value 0, so the destination screen always receives 0 as productLargeId.
     */
    val productLargeId: Long = 0
    /**
     * Goods-type options from the cached "bas_goods_type" table; each entry's check flag records
     * the user's selection and is sent to the goods-type dialog as JSON.
     */
    val goodsTypeList: ArrayList<BnSimpleTableBean> = ArrayList()
    /**
     * Sort-type options from the cached "prd_sort_type" table, used only to look up the display
     * name of sortType.
     */
    private val sortTypeList: ArrayList<BnSimpleTableBean> = ArrayList()


    /**
     * Also acts as the setup hook: it injects routed extras and creates the view model.
     */
    override fun initTitle(title: TextView?) {

        ARouter.getInstance().inject(this)

        // bindViewModel reads viewModel, so this assignment has to happen before bindViewModel
        // runs.
        viewModel = ViewModelProviders.of(this).get(TransitViewModel::class.java)
        title?.text = getString(R.string.query)
    }

    /**
     * Choices for the transit-warehouse dialog; the observer below refills it and always puts the
     * current transCang at index 0.
     */
    val transCangList: ArrayList<BnTransCang> = arrayListOf()
    /**
     * Sets up lookup lists, default labels, observers, tab switching, picker navigation and query
     * validation.
     */
    @SuppressLint("CheckResult", "SetTextI18n", "NotifyDataSetChanged")
    override fun bindViewModel() {
        super.bindViewModel()
        val dm = resources.displayMetrics
        val density = dm.density
        // Parses the cached "simpletab" JSON into tables and keeps only the two tables this screen
        // needs; for either table, a later match replaces the earlier one.
        val listSimpleTab = JSON.parseArray(
            CacheManager.getInstance().get("simpletab"),
            BnSimpleTable::class.java
        )

        listSimpleTab.forEach {
            if (it.tableName.equals("bas_goods_type")) {
                goodsTypeList.clear()
                goodsTypeList.addAll(it.dtls)
            }
            if (it.tableName.equals("prd_sort_type")) {
                sortTypeList.clear()
                sortTypeList.addAll(it.dtls)
            }
        }

        // The placeholder transCang carries only the "select all" name, so choosing it sends its
        // default id and code.
        transCang.statName = getString(R.string.select_all)
        tvTransCang.text = getString(R.string.select_all)
        tvPro.text = getString(R.string.select_all)
        queryParam.productLargeName = getString(R.string.select_all)

        // Starts the three loads whose results arrive through the transitList, destDetail and
        // paramValue observers.
        viewModel.loadTransitCalls()
        viewModel.loadDetail()
        viewModel.loadParamCodes()

        // The dialog shares transCangList, so it shows whatever the transitList observer has
        // loaded by the time of the click.
        tvTransCang.setOnClick {
            TransCangDialog(this@ProductQueryActivity, transCangList, object : TransCangListener {
                override fun onTransCangSelected(dialog: TransCangDialog, bnTransCang: BnTransCang) {
                    tvTransCang.text = bnTransCang.statName
                    transCang = bnTransCang
                }
            }).show()
        }

        tvCust.setOnClick {
            clearEditFocus()
            // The cust-team dialog gets the current group id, or 0 when none is chosen; its result
            // comes back as request 1004.
            if (queryParam.msGroupId != null) {
                ARouter.getInstance()
                    .build("/zmrj/DialogCustTeam")
                    .withInt("msGroupId", queryParam.msGroupId!!)
                    .navigation(this, 1004)
            } else {
                ARouter.getInstance()
                    .build("/zmrj/DialogCustTeam")
                    .withInt("msGroupId", 0)
                    .navigation(this, 1004)

            }
        }
        tvPro.setOnClick {
            clearEditFocus()
            ARouter.getInstance()
                .build("/zmrj/DialogProductType")
                .navigation(this, 1005)
        }

        // Replaces the list on each emission and inserts the current transCang at index 0, so
        // "select all" (or the restored warehouse) stays first.
        viewModel.transitList.observe(this, Observer {
            transCangList.clear()
            transCangList.addAll(it)
            transCangList.add(0, transCang)



        })
        // Kept so the destination screen (request 1003) opens with this data.
        viewModel.destDetail.observe(this, Observer {
            destFba = it

        })

        // The loaded value becomes the default sortType, which submitQuery sends and also uses to
        // look up sortTypeName.
        viewModel.paramValue.observe(this, Observer {
            sortType = it
        })

        // Pre-checks every goods type whose fieldName equals the literal and shows its name; if
        // nothing matches, nothing is checked and the label keeps its layout text.
        goodsTypeList.forEach {
            if (it.fieldName == "普货") {
                it.check = true
                tvGoodsType.text = it.fieldName
            }
        }
        tvGoodsType.setOnClick {
            clearEditFocus()
            // Sends the whole list with its check flags; the dialog returns the edited list as
            // JSON under request 1006.
            val goodsStr = JSON.toJSONString(goodsTypeList)
            ARouter.getInstance()
                .build("/zmrj/DialogGoodsType")
                .withString("goodsStr", goodsStr)
                .navigation(this, 1006)
        }


        // The starting state matches tab 1, which agrees with packingType's default of 1.
        lyPcs.visibility = View.VISIBLE
        lyVol.visibility = View.VISIBLE
        tab_1.setTextColor(resources.getColor(R.color.white))
        tab_1_line.visibility = View.VISIBLE
        tab_2.setTextColor(resources.getColor(R.color.hintColor))
        tab_2_line.visibility = View.GONE
        tab_3.setTextColor(resources.getColor(R.color.hintColor))
        tab_3_line.visibility = View.GONE
        // Tab 1 shows the piece and volume rows and the goods-type card; tab 2 hides the piece and
        // volume rows; tab 3 also hides the goods-type card.
        lyTab1.setOnClick {
            packingType = 1
            lyPcs.visibility = View.VISIBLE
            lyVol.visibility = View.VISIBLE
            tab_1.setTextColor(resources.getColor(R.color.white))
            tab_1_line.visibility = View.VISIBLE
            tab_2.setTextColor(resources.getColor(R.color.hintColor))
            tab_2_line.visibility = View.GONE
            tab_3.setTextColor(resources.getColor(R.color.hintColor))
            tab_3_line.visibility = View.GONE
            cdGoodsType.visibility = View.VISIBLE
        }

        lyTab2.setOnClick {
            packingType = 2

            lyPcs.visibility = View.GONE
            lyVol.visibility = View.GONE
            tab_1.setTextColor(resources.getColor(R.color.hintColor))
            tab_1_line.visibility = View.GONE
            tab_2.setTextColor(resources.getColor(R.color.white))
            tab_2_line.visibility = View.VISIBLE
            tab_3.setTextColor(resources.getColor(R.color.hintColor))
            tab_3_line.visibility = View.GONE
            cdGoodsType.visibility = View.VISIBLE
        }

        lyTab3.setOnClick {
            packingType = 3
            lyPcs.visibility = View.GONE
            lyVol.visibility = View.GONE
            tab_1.setTextColor(resources.getColor(R.color.hintColor))
            tab_1_line.visibility = View.GONE
            tab_2.setTextColor(resources.getColor(R.color.hintColor))
            tab_2_line.visibility = View.GONE
            tab_3.setTextColor(resources.getColor(R.color.white))
            tab_3_line.visibility = View.VISIBLE
            cdGoodsType.visibility = View.GONE
        }

        // Sends the current vip so the dialog can show it; the choice returns under request 1001.
        tvVip.setOnClick {
            clearEditFocus()
            ARouter.getInstance()
                .build("/zmrj/DialogVipCJ")
                .withSerializable("vip", vip)
                .navigation(this@ProductQueryActivity, 1001)
        }
        // Type "2" and the loaded destFba go to the destination screen; its result is read under
        // request 1003, branching on the returned "type".
        tvDest.setOnClick {
            clearEditFocus()
            ARouter.getInstance()
                .build("/zmrj/DestFbaActivity")
                .withSerializable("bean", destFba)
                .withLong("productLargeId", productLargeId)
                .withString("type", "2")
                .navigation(this, 1003)
        }

        // Only the current pcsList is passed; the per-size totals come back under request 1007.
        btSingle.setOnClick {
            val pram = BnProQueryPram()
            // pcsList is empty if etPcs was edited by hand since the last size entry, because the
            // textWatcher resets it.
            pram.pcsList = pcsList
            ARouter.getInstance()
                .build("/zmrj/DialogSingleSizeQuery")
                .withSerializable("pram", pram)
                .navigation(this@ProductQueryActivity, 1007)
        }
        // Attached only after the default values are set, so startup does not clear pcsList.
        etPcs.addTextChangedListener(textWatcher)
        // Checks run in order and stop at the first failure, so submitQuery can later parse etPcs,
        // etWeig and etVol without failing.
        btQuery.setOnClick {
            if (tvTransCang.text.toString().trim() == "") {
                showToast(getString(R.string.please_select_trans_cang))
                return@setOnClick
            }
            // destId is set only by a destination result or a restored history entry.
            if (destId == null) {
                showToast(getString(R.string.please_select_dest))
                return@setOnClick
            }
            if (etPcs.text.toString().trim() == "") {
                showToast(getString(R.string.valid_error_package))
                return@setOnClick
            }
            // The piece count must parse as an integer of at least 1; "0" and "abc" both show the
            // same message.
            try {
                if (etPcs.text.toString().trim().toInt() < 1) {
                    showToast(getString(R.string.valid_error_package))
                    return@setOnClick
                }
            } catch (e: Exception) {
                showToast(getString(R.string.valid_error_package))
                return@setOnClick
            }
            //weight
            if (etWeig.text.toString().trim() == "") {
                showToast(getString(R.string.valid_error_weight))
                return@setOnClick
            }
            // Weight must parse as a number other than 0.0; the catch covers text such as "1,5".
            try {
                if (etWeig.text.toString().trim().toDouble() == 0.0) {
                    showToast(getString(R.string.valid_error_weight))
                    return@setOnClick
                }
            } catch (e: Exception) {
                showToast(getString(R.string.valid_error_weight))
                return@setOnClick
            }
            //vol
            if (etVol.text.toString().trim() != "") {
                // Volume is optional, but if given it must parse as a number; the parsed value is
                // not used here.
                try {
                    val valVol = etVol.text.toString().trim().toDouble()

                } catch (e: Exception) {
                    showToast(getString(R.string.errVol))
                    return@setOnClick
                }


            }

            // Reached only when every check above has passed.
            submitQuery()
        }

        // Results are kept in productQueryResults; a null or empty result shows the same
        // no-results message.
        viewModel.productList.observe(this, Observer {
            if (it != null) {
                productQueryResults.clear()
                productQueryResults.addAll(it)
                if (productQueryResults.size == 0) {
                    showToast(getString(R.string.noneserch))
                }
            } else {
                showToast(getString(R.string.noneserch))
            }
        })

        // Each paramCode emission is passed to showDialog.
        viewModel.paramCode.observe(this, Observer {
            showDialog(it)

        })
        //个数调整
        imAdd.setOnClickListener { adjustPcs("add") }
        // Both buttons share adjustPcs, which tells them apart by the "add" string.
        imJian.setOnClickListener { adjustPcs("jian") }
    }

    /**
     * Raises or lowers the piece count by one, never going below 1, and keeps the minus button's
     * state in step with the count.
     */
    @SuppressLint("SetTextI18n")
    fun adjustPcs(type: String) {
        // Does nothing when the field is empty; when it holds "0" it is first set to "1".
        if (etPcs.text.toString().trim() != "") {
            // 检查若个数为 0，则强制设置为 1
            if (etPcs.text.toString().trim().toInt() == 0) {
                etPcs.setText("1")
            }

            // 判断当前个数是否为 1，若当前个数为 1 并且操作类型不是 add，则禁用减号
            if (etPcs.text.toString().trim().toInt() == 1 && type != "add") {
                // At 1 a minus press only disables the button and leaves the count unchanged.
                imJian.setClickable(false)
            } else {
                // 根据操作类型进行加号或减号操作
                if (type == "add") {
                    // Each setText fires the textWatcher, so a plus or minus press also clears
                    // pcsList.
                    etPcs.setText((etPcs.text.toString().trim().toInt() + 1).toString())
                } else {
                    etPcs.setText((etPcs.text.toString().trim().toInt() - 1).toString())
                }

                // 检查操作后的个数是否为 1，若是则禁用减号按钮
                if (etPcs.text.toString().trim().toInt() == 1) {
                    // Example: 2 minus gives 1, and the button turns gray and unclickable; 1 plus
                    // gives 2, and the button is restored.
                    imJian.setClickable(false)
                    imJian.setImageDrawable(resources.getDrawable(R.drawable.icon_jian_gray))
                } else {
                    imJian.setClickable(true)
                    imJian.setImageDrawable(resources.getDrawable(R.drawable.icon_jian))
                }
            }
        }
    }

    /**
     * Chosen membership; an id of 0 means none, and submitQuery then sends a null membershipId.
     */
    var vip: BnVip = BnVip()
    var transCang: BnTransCang = BnTransCang()
    /**
     * Destination data from the view model, passed on to the destination screen.
     */
    var destFba = BnDestFBA()
    /**
     * The one query object that pickers and submitQuery fill in; restoring a history entry
     * replaces it completely.
     */
    var queryParam = BnProQueryPram()
    /**
     * Sort code sent with the query; set from paramValue or from a restored history entry.
     */
    var sortType: String = ""
    val productQueryResults: ArrayList<BnProductQueryResp> = ArrayList()
    /**
     * Per-size pieces from the single-size dialog, each holding a count, dimensions and a weight
     * per piece.
     */
    var pcsList: ArrayList<BnPcs> = ArrayList()
    /**
     * Copies the form state into queryParam, adds it to the cached history, and opens the results
     * screen with it.
     */
    fun submitQuery() {
        // The whole list is sent with its check flags; the checked codes are also sent separately
        // as goodsTypes.
        queryParam.goodsTypeList = goodsTypeList
        queryParam.withStatId = transCang.id
        queryParam.transCangName = transCang.statName
        queryParam.transCangNo = transCang.statCode
        queryParam.destName = tvDest.text.toString().trim()
        // destCode is set together with destId, and btQuery has already required destId.
        queryParam.destCode = destCode!!
        queryParam.destId = destId

        // packingType 1, 2 or 3 maps to "WPX", "PAK" or "DOC"; only "WPX" sends a piece count and
        // a piece list taken from the form.
        when (packingType) {

            1 -> {
                queryParam.packing = "WPX"
                queryParam.pcs = etPcs.text.toString().trim().toInt()
                var listPcs = ArrayList<BnPcs>()

                // Expands each size entry into one entry per piece: an entry with pcs 3 and size
                // 50×40×30 becomes three entries with pcs 1 and the same size and weight.
                pcsList.forEach { pcs ->
                    for (i in 1..pcs.pcs) {
                        val bnPcs = BnPcs()
                        bnPcs.pcs = 1
                        bnPcs.length = pcs.length
                        bnPcs.width = pcs.width
                        bnPcs.height = pcs.height
                        bnPcs.actual = pcs.actual
                        listPcs.add(bnPcs)
                    }
                }
                queryParam.pcsList = listPcs

            }

            // Packing types 2 and 3 always send one piece and an empty piece list, whatever etPcs
            // holds.
            2 -> {
                queryParam.packing = "PAK"
                queryParam.pcs = 1
                queryParam.pcsList = ArrayList<BnPcs>()
            }

            3 -> {
                queryParam.packing = "DOC"
                queryParam.pcs = 1
                queryParam.pcsList = ArrayList<BnPcs>()
            }
        }
        // This parse cannot fail here, because btQuery already checked the weight.
        queryParam.actual = etWeig.text.toString().trim().toDouble()
        // An empty volume field is sent as null, not as 0.
        if (etVol.text.toString().trim() != "") {
            etVol.text.toString().trim().toDouble()
            queryParam.volcbm = etVol.text.toString().trim().toDouble()
        } else {
            queryParam.volcbm = null
        }
        // vip.id 0 is the "no membership" state, so membershipId goes out as null, while the name
        // is copied either way.
        if (vip.id != 0) {
            queryParam.membershipId = vip.id
            queryParam.membershipName = vip.membershipName
        } else {
            queryParam.membershipId = null
            queryParam.membershipName = vip.membershipName
        }
        queryParam.reCity = etCity.text.toString().trim()
        queryParam.reZip = etZip.text.toString().trim()
        // Collects the fieldNo of each checked goods type; with none checked, goodsTypes is sent
        // as null, not as an empty list.
        val goodsTypeCodeList = ArrayList<String>()
        goodsTypeList.forEach {
            if (it.check) {
                goodsTypeCodeList.add(it.fieldNo)
            }
        }
        queryParam.goodsTypes = if (goodsTypeCodeList.size == 0) {
            null
        } else {
            goodsTypeCodeList
        }
        queryParam.sortType = sortType
        // If more than one entry has the same fieldNo, the last one sets the name; if none
        // matches, any earlier name stays.
        sortTypeList.forEach {
            if (it.fieldNo.equals(sortType)) {
                queryParam.sortTypeName = it.fieldName
            }
        }
        // History is stored as a JSON array under the key "proqueryhislist2"; a missing or
        // unparseable value is logged and treated as empty.
        var listHisJson = CacheManager.getInstance().get("proqueryhislist" + 2)
        var listHis = ArrayList<BnProQueryPram>()
        try {
            listHis.addAll(JSON.parseArray(listHisJson, BnProQueryPram::class.java))
        } catch (e: Exception) {
            LogUtil.logError("listHisJson_Exception", e.toString())

        }
        // The oldest entry is dropped only when more than one is stored, so starting from empty
        // the history never holds more than two: [a,b] becomes [b,new].
        if (listHis.size > 1) {
            listHis.removeAt(0)
        }
        // The history is turned into JSON at once, so later changes to queryParam do not alter the
        // stored entry.
        listHis.add(queryParam)
        CacheManager.getInstance().put(
            "proqueryhislist" + 2,
            JSON.toJSONString(listHis)
        )


        // Opens the results screen with no result request; this screen stays open beneath it.
        ARouter.getInstance()
            .build("/zmrj/ProductQueryShowActivity")
            .withSerializable(
                "pram", queryParam
            )
            .navigation()

    }


    /**
     * Selected packing tab: 1, 2 or 3, with 1 as the default to match the starting layout.
     */
    var packingType = 1

    /**
     * Each picker's request code has its own block; results other than RESULT_OK are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //region dialogVip
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // Membership pick: the returned BnVip replaces vip and sets the label.
            val vip = data?.getExtras()?.getSerializable("data") as BnVip
            tvVip.text = vip.membershipName
            this@ProductQueryActivity.vip = vip
        }
        //endregion
        //region dialogCustTeam
        if (requestCode == 1004 && resultCode == Activity.RESULT_OK) {
            // A returned team id of 0 clears msGroupId, so the next team-dialog launch sends 0.
            val custTeam = data?.getExtras()?.getSerializable("data") as BnDiaoyongResp
            tvCust.text = custTeam.msgroupName
            if (custTeam.id == 0) {
                queryParam.msGroupId = null
            } else {
                queryParam.msGroupId = custTeam.id
            }
            queryParam.msgroupName = custTeam.msgroupName
        }
        //endregion
        //region productType
        if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
            // Product-type pick: sets the label, and copies id and name into queryParam.
            val pro = data?.getExtras()?.getSerializable("data") as BnProductType
            tvPro.text = pro.productLargeName
            queryParam.productLargeId = pro.id
            queryParam.productLargeName = pro.productLargeName
        }
        //endregion
        //region vipGoodsTypeList
        if (requestCode == 1006 && resultCode == Activity.RESULT_OK) {
            // The returned list replaces goodsTypeList only when its JSON parses to a list; the
            // label is rebuilt either way.
            val list =
                JSON.parseArray(data?.extras?.getString("data"), BnSimpleTableBean::class.java)
            if (list != null) {
                goodsTypeList.clear()
                goodsTypeList.addAll(list)
            }
            // Joins the checked names with commas and drops the final comma: checked A and C give
            // "A,C", and none checked gives an empty label.
            var listName: String = ""
            goodsTypeList.forEach {
                if (it.check) {
                    listName += (it.fieldName + ",")
                }
            }
            listName = listName.dropLast(1)
            tvGoodsType.text = listName
        }
        //endregion
        //region dialogDest
        if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            // Normal destination pick: the label shows destName and the ids come from the same
            // object.
            if (data?.getExtras()?.getString("type") == "dest") {
                val destCj = data?.getExtras()?.getSerializable("data") as BnDestFBADest
                tvDest.text = destCj.destName
                destId = destCj.id
                destCode = destCj.destCode
            }
            if (data?.getExtras()?.getString("type") == "desthot") {
                val destCj = data?.getExtras()?.getSerializable("data") as BnDestFBADest
                tvDest.text = destCj.destName
                // Same as "dest" except that destId comes from hotDestId.
                destId = destCj.hotDestId
                destCode = destCj.destCode
            }
            // FBA pick: the label shows the warehouse code instead of a name.
            if (data?.getExtras()?.getString("type") == "fba") {
                val destCj = data?.getExtras()?.getSerializable("data") as BnDestFBAFba
                tvDest.text = destCj.whCode
                destId = destCj.destId
                destCode = destCj.destCode
            }
            // History pick: reloads every form field from a saved BnProQueryPram, then makes it
            // the current queryParam.
            if (data?.getExtras()?.getString("type") == "his") {
                val pram = data?.getExtras()?.getSerializable("data") as BnProQueryPram
                tvTransCang.text = pram.transCangName
                tvDest.text = pram.destName
                // The watcher is off during this setText so the count does not clear pcsList;
                // later field updates here do not touch etPcs.
                etPcs.removeTextChangedListener(textWatcher)
                etPcs.setText(pram.pcs.toString())
                etPcs.addTextChangedListener(textWatcher)
                etWeig.setText(pram.actual.toString())
                if (pram.volcbm == null) {
                    etVol.setText("")
                } else {
                    etVol.setText(pram.volcbm.toString())

                }
                // Restores destId and destCode, which btQuery and submitQuery need; without them a
                // restored form would fail validation.
                destId = pram.destId
                destCode = pram.destCode
                sortType = pram.sortType


                // With a saved membership id, the current vip object is changed in place; without
                // one, vip becomes a fresh BnVip holding only the name.
                if (pram.membershipId != null) {
                    vip.id = pram.membershipId!!
                    vip.membershipName = pram.membershipName
                } else {
                    vip = BnVip()
                    vip.membershipName = pram.membershipName
                }
                // The saved per-piece list replaces pcsList; submitQuery expands its entries again
                // by their pcs counts.
                pcsList.clear()
                if (pram.pcsList != null) {
                    pcsList.addAll(pram.pcsList!!)
                }

                // A new BnTransCang is built from the saved id, name and code; transCangList is
                // not changed, so its index 0 still holds the earlier entry.
                transCang = BnTransCang()
                transCang.id = pram.withStatId
                transCang.statName = pram.transCangName
                transCang.statCode = pram.transCangNo
                tvCust.text = pram.msgroupName
                tvVip.text = pram.membershipName
                tvPro.text = pram.productLargeName
                etCity.setText(pram.reCity)
                etZip.setText(pram.reZip)

                // The saved goods types and their check flags replace the list, and the label is
                // rebuilt the same way as for request 1006.
                goodsTypeList.clear()
                goodsTypeList.addAll(pram.goodsTypeList)
                var listName: String = ""
                goodsTypeList.forEach {
                    if (it.check) {
                        listName += (it.fieldName + ",")
                    }
                }
                listName = listName.dropLast(1)
                tvGoodsType.text = listName

                // The saved packing string sets packingType and the tab layout; an unknown string
                // leaves both unchanged.
                when (pram.packing) {
                    "WPX" -> {
                        packingType = 1
                        lyPcs.visibility = View.VISIBLE
                        lyVol.visibility = View.VISIBLE
                        tab_1.setTextColor(resources.getColor(R.color.white))
                        tab_1_line.visibility = View.VISIBLE
                        tab_2.setTextColor(resources.getColor(R.color.hintColor))
                        tab_2_line.visibility = View.GONE
                        tab_3.setTextColor(resources.getColor(R.color.hintColor))
                        tab_3_line.visibility = View.GONE
                        cdGoodsType.visibility = View.VISIBLE
                    }

                    "PAK" -> {
                        packingType = 2

                        lyPcs.visibility = View.GONE
                        lyVol.visibility = View.GONE
                        tab_1.setTextColor(resources.getColor(R.color.hintColor))
                        tab_1_line.visibility = View.GONE
                        tab_2.setTextColor(resources.getColor(R.color.white))
                        tab_2_line.visibility = View.VISIBLE
                        tab_3.setTextColor(resources.getColor(R.color.hintColor))
                        tab_3_line.visibility = View.GONE
                        cdGoodsType.visibility = View.VISIBLE
                    }

                    "DOC" -> {
                        packingType = 3
                        lyPcs.visibility = View.GONE
                        lyVol.visibility = View.GONE
                        tab_1.setTextColor(resources.getColor(R.color.hintColor))
                        tab_1_line.visibility = View.GONE
                        tab_2.setTextColor(resources.getColor(R.color.hintColor))
                        tab_2_line.visibility = View.GONE
                        tab_3.setTextColor(resources.getColor(R.color.white))
                        tab_3_line.visibility = View.VISIBLE
                        cdGoodsType.visibility = View.GONE
                    }
                }

                // Replacing queryParam also brings back the team, product-type and other saved
                // fields that are not shown in the inputs.
                this@ProductQueryActivity.queryParam = pram

            }
        }
        //endregion
        if (requestCode == 1007 && resultCode == Activity.RESULT_OK) {
            //region dialogSingleSize
            val pram = data?.getExtras()?.getSerializable("data") as BnProQueryPram
            // Sums across every size entry: pieces, total weight (weight per piece times count)
            // and total volume.
            var pcs = 0
            var actual = 0.0
            // Example: one entry with pcs 2, 50×40×30 and actual 5.0 gives pcs 2, actual 10.0 and
            // dv 120000/1000000 = 0.12.
            var dv = 0.0
            // 累计件数、重量与体积（立方厘米换算为立方米）
            pram.pcsList!!.forEach {
                pcs += it.pcs
                actual += it.actual * it.pcs
                dv += (it.length * it.width * it.height * it.pcs.toDouble()) / 1000000
            }
            // The watcher is off while the totals are written, so the new pcsList assigned below
            // is kept.
            etPcs.removeTextChangedListener(textWatcher)
            etPcs.setText(pcs.toString())
            etWeig.setText(actual.toString())
            etVol.setText(formatVolume(dv))
            // This entry list is what submitQuery expands into single pieces for "WPX".
            pcsList = pram.pcsList!!
            etPcs.addTextChangedListener(textWatcher)
            //endregion
        }
    }

    /**
     * Called before opening a picker so that no edit field keeps focus on return; etPcs is not
     * included.
     */
    fun clearEditFocus() {
        etWeig.clearFocus()
        etVol.clearFocus()
        etCity.clearFocus()
        etZip.clearFocus()
    }

    /**
     * Formats a volume with at most ten fraction digits and no trailing zeros.
     */
    fun formatVolume(value: Double): String {
        val decimalFormat = DecimalFormat("#.##########") // 使用 "#.##################" 可以显示更多位数
        // Because the separator is always shown, a whole value such as 2.0 prints as "2.".
        decimalFormat.isDecimalSeparatorAlwaysShown = true   // 强制显示小数点
        return decimalFormat.format(value)
    }


    /**
     * Keeps pcsList tied to etPcs: any change to the count made outside the size dialog drops the
     * per-size list.
     */
    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {


        }

        // A new empty list is assigned, not a clear() of the old one, so a list object already
        // passed elsewhere is left as it was.
        override fun afterTextChanged(editable: Editable) {
            pcsList = ArrayList<BnPcs>()
        }
    }

    /**
     * Layout whose view ids this class reads through the synthetic imports.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_query_wl
    }
}
