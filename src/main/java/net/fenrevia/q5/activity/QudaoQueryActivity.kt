/*
 * Builds a shipping-quote query from user input and opens the results screen with it. Picker
 * results arriving in onActivityResult fill shared fields: destId, pcsList, goodsTypes and
 * queryPram. Values that ViewModel LiveData emits fill agents, sortType and destFba. When the
 * query button is pressed, the input is validated and submitQuery copies the form into queryPram.
 * It then appends the query to a cached history list and routes to the show screen. A "his" result
 * from the destination picker reverses this: it restores every field and tab from a stored query
 * and adopts that object as queryPram.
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
import kotlinx.android.synthetic.main.qudao_query_activity.*
import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.LogUtil
import net.fenrevia.libroot.util.ViewUtils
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
import net.fenrevia.q5.viewmodel.ProductDetailViewModel

/**
 * Reached through ARouter by this path. It starts four pickers with request codes 1003
 * (destination), 1004 (per-size pieces), 1005 (product type) and 1006 (goods type), and
 * onActivityResult branches on the same codes.
 */
@Route(path = "/zmrj/QudaoQueryActivity")
class QudaoQueryActivity : ViewModelActivity<ProductDetailViewModel>() {
    override fun getLayoutId(): Int {
        return R.layout.qudao_query_activity
    }

    /**
     * A val fixed at 0 in this class. It is only read when it is passed to the destination picker.
     */
    val productLargeId: Long = 0
    /**
     * Set only from destination-picker results (request 1003). The query button refuses to submit
     * while it is still null.
     */
    var destId: Long? = null
        private set
    /**
     * Goods-type options with their check flags. They are loaded from the "simpletab" cache,
     * replaced by the goods-type picker or a history restore, and read by submitQuery.
     */
    val goodsTypes = ArrayList<BnSimpleTableBean>()
    private val sortTypes = ArrayList<BnSimpleTableBean>()
    val agents = ArrayList<BnDaili>()
    /**
     * Selected tab, from 1 to 3. submitQuery maps 1, 2 and 3 to packing "WPX", "PAK" and "DOC";
     * any other value leaves packing, pcs and pcsList as they were.
     */
    var tabIndex: Int = 1
    /**
     * Starts empty and is replaced each time destDetail emits. It is handed to the destination
     * picker as the "bean" extra.
     */
    var destFba = BnDestFBA()
    /**
     * The one request object the screen builds up step by step. The agent, product and destination
     * pickers write into it as results arrive, and submitQuery fills in the rest. A history
     * restore swaps in the stored object.
     */
    var queryPram: BnProQueryPram = BnProQueryPram()
        private set

    /**
     * Filled by the paramValue observer and copied into the query on submit; it stays "" until
     * that observer fires.
     */
    var sortType = ""
    val productQueryResults = ArrayList<BnProductQueryResp>()

    /**
     * Per-size piece rows from the single-size dialog. Each row carries a count plus dimensions
     * and weight. pcsWatcher empties the list again.
     */
    var pcsList = ArrayList<BnPcs>()

    /**
     * Any edit to etPcs, typed or from adjustPcs, replaces pcsList with an empty list. The
     * per-size rows would no longer match the count. Code that writes etPcs on purpose detaches
     * this watcher first.
     */
    private val pcsWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

        }

        override fun afterTextChanged(editable: Editable) {
            pcsList = ArrayList()
        }
    }

    public fun submitQuery() {
        queryPram.destId = destId
        when (tabIndex) {
            1 -> {
                queryPram.packing = "WPX"
                // In tab 1 the typed piece count is sent as is, even when pcsList is empty.
                queryPram.pcs = etPcs.text.toString().trim().toInt()
                val newPcsList = ArrayList<BnPcs>()
                // Expands each row into single pieces. For example, a row with pcs 3 and 50×40×30
                // becomes three rows with pcs 1 and the same sizes and weight.
                for (it in pcsList) {
                    for (i in 1..it.pcs) {
                        val bn = BnPcs()
                        bn.pcs = 1
                        bn.length = it.length
                        bn.width = it.width
                        bn.height = it.height
                        bn.actual = it.actual
                        newPcsList.add(bn)
                    }
                }
                queryPram.pcsList = newPcsList
            }
            2 -> {
                queryPram.packing = "PAK"
                queryPram.pcs = 1
                queryPram.pcsList = ArrayList()
            }
            3 -> {
                queryPram.packing = "DOC"
                queryPram.pcs = 1
                queryPram.pcsList = ArrayList()
            }
        }
        queryPram.actual = etWeig.text.toString().trim().toDouble()
        // A blank volume field is sent as null, not 0.
        if (etVol.text.toString().trim() != "") {
            etVol.text.toString().trim().toDouble()
            queryPram.volcbm = etVol.text.toString().trim().toDouble()
        } else {
            queryPram.volcbm = null
        }
        queryPram.reCity = etCity.text.toString().trim()
        queryPram.reZip = etZip.text.toString().trim()

        // Only checked goods types are sent, and an empty selection becomes null. For example, if
        // only "普货" is checked, the list is ["<its fieldNo>"].
        val goodsTypeList = ArrayList<String>()
        for (bean in goodsTypes) {
            if (bean.check) {
                goodsTypeList.add(bean.fieldNo)
            }
        }
        if (goodsTypeList.size == 0) {
            queryPram.goodsTypes = null
        } else {
            queryPram.goodsTypes = goodsTypeList
        }
        queryPram.sortType = sortType
        // Looks up the display name of the current sortType. If several entries match, the last
        // one wins. If none matches, sortTypeName keeps its previous value.
        for (bean in sortTypes) {
            if (bean.fieldNo == sortType) {
                queryPram.sortTypeName = bean.fieldName
            }
        }
        // The full list with its check flags is stored so that a history restore can rebuild both
        // the selection and its label.
        queryPram.goodsTypeList = goodsTypes

        // If the cached history is missing or fails to parse, the exception is logged and the
        // history starts from an empty list.
        val listHisJson = CacheManager.getInstance().getString("proqueryhislist3")
        val list = ArrayList<BnProQueryPram>()

        try {
            list.addAll(JSON.parseArray(listHisJson, BnProQueryPram::class.java))
        } catch (e: Exception) {
            LogUtil.e("listHisJson_Exception", e.toString())
        }

        // Drops the oldest entry once there are two or more. Starting from 0, 1 or 2 stored
        // queries, the history holds at most two after the add: 2 → 1 → 2.
        if (list.size > 1) {
            list.removeAt(0)
        }

        list.add(queryPram)
        // The list is turned into JSON at once, so the cache keeps queryPram's values as of this
        // call even though the same object is mutated later.
        CacheManager.getInstance().putString("proqueryhislist3", JSON.toJSONString(list))

        // Sends the filled queryPram as the "pram" extra to the results screen.
        ARouter.getInstance().build("/zmrj/QudaoQueryShowActivity")
            .withSerializable("pram", queryPram)
            .navigation()
    }

    //计算pcs
    @SuppressLint("SetTextI18n")
    fun adjustPcs(type: String) {
        // An empty field leaves the method without any change. A field holding 0 is first reset to
        // 1.
        var sl = 0
        if (etPcs.text.toString().trim() != "") {
            sl = etPcs.text.toString().trim().toInt()
            if (sl == 0) {
                etPcs.setText("1")
                sl = 1
            }
            // At 1, a decrement only disables the minus button; the count never goes below 1.
            // Example: 3 with "jian" gives 2 and the button stays enabled, then 2 with "jian"
            // gives 1 and the button is disabled.
            if ((sl == 1) && (type != "add")) {
                imJian.isClickable = false
            } else {
                if (type == "add") {
                    sl++
                } else {
                    sl--
                }
                // This setText goes through pcsWatcher, so pressing plus or minus discards any
                // per-size rows in pcsList.
                etPcs.setText(sl.toString())
                if (sl == 1) {
                    imJian.isClickable = false
                    imJian.setImageDrawable(getResources().getDrawable(R.drawable.icon_jian_can_click))
                } else {
                    imJian.isClickable = true
                    imJian.setImageDrawable(getResources().getDrawable(R.drawable.icon_jian_gray))
                }
            }
        }
    }

    /**
     * Called before the goods-type, destination and product-type pickers are opened.
     */
    fun clearFocus2() {
        etWeig.clearFocus()
        etVol.clearFocus()
        etCity.clearFocus()
        etZip.clearFocus()
    }

    //体积转换
    fun formatVolume(value: Double): String {
        // Prints up to ten fraction digits, with the default rounding and the default locale's
        // separator. Because the separator is always shown, a whole number such as 2.0 comes out
        // as "2.".
        val df = DecimalFormat("#.##########")
        df.setDecimalSeparatorAlwaysShown(true)
        var temp = df.format(value)
        return temp
    }

    /**
     * Injects the ARouter extras and assigns viewModel. bindViewModel calls into viewModel, so
     * this has to run first.
     */
    override fun initTitle(topTitle: TextView?) {
        ARouter.getInstance().inject(this)
        viewModel = ViewModelProviders.of(this).get(ProductDetailViewModel::class.java)
        topTitle?.text = getString(R.string.qudao_query_title2)
    }

    @SuppressLint("CheckResult", "SetTextI18n", "NotifyDataSetChanged")
    override fun bindViewModel() {
        super.bindViewModel()
        // Starts with a non-blank agent label, so the agent check in the query button passes
        // before any agent is picked. queryPram.agentIds stays unset until then.
        tvTransCang.text = "全部代理"

        tvPro.text = getString(R.string.select_all)
        queryPram.productLargeName = getString(R.string.select_all)

        // Reads the option tables from the cache. If several tables share a name, the last one
        // wins, because each match clears the list before adding.
        val simpleTabListJson = CacheManager.getInstance().getString("simpletab")
        val simpleTabList = JSON.parseArray(simpleTabListJson, BnSimpleTable::class.java)
        for (bnSimpleTable in simpleTabList) {
            if (bnSimpleTable.tableName == "bas_goods_type") {
                goodsTypes.clear()
                goodsTypes.addAll(bnSimpleTable.dtls)
            }
            if (bnSimpleTable.tableName == "prd_sort_type") {
                sortTypes.clear()
                sortTypes.addAll(bnSimpleTable.dtls)
            }
        }

        // These loads answer through the LiveData observers below. The agents list stays empty
        // until agentList emits.
        viewModel.loadAgents()
        viewModel.loadDetail()
        viewModel.loadParamCodes()

        //选择代理
        ViewUtils.setOnClick(tvTransCang, object : Callback {
            override fun call() {
                DailiDialog(this@QudaoQueryActivity, agents, object : OnDailiSelectListener {
                    override fun onDailiSelected(dialogPlate: DailiDialog, bn: BnDaili) {
                        val agentIds = ArrayList<Int>()
                        // An agent without an id leaves queryPram's agent fields unchanged. Only
                        // the label is updated.
                        if (bn.id != null) {
                            agentIds.add(bn.id!!)

                            queryPram.agentIds = agentIds
                            queryPram.agentName = bn.agentName
                            queryPram.agentCode = bn.agentCode
                        }

                        tvTransCang.text = bn.agentName
                    }
                }).show()
            }
        })

        //设置代理
        viewModel.agentList.observe(this, object : Observer<List<BnDaili>> {
            override fun onChanged(it: List<BnDaili>) {
                agents.clear()
                agents.addAll(it)
            }
        })
        viewModel.paramValue.observe(this, object : Observer<String> {
            override fun onChanged(it: String) {
                sortType = it
            }
        })
        viewModel.destDetail.observe(this, object : Observer<BnDestFBA> {
            override fun onChanged(it: BnDestFBA) {
                destFba = it
            }
        })

        // Pre-checks the goods type named "普货" and shows it as the label. If no option has that
        // name, nothing is checked and the label keeps its layout text.
        for (bean in goodsTypes) {
            if (bean.fieldName == "普货") {
                bean.check = true
                tvGoodsType.text = bean.fieldName
            }
        }

        ViewUtils.setOnClick(tvGoodsType, object : Callback {
            override fun call() {
                clearFocus2()
                // The options travel to the picker as JSON, check flags included. The edited list
                // comes back as JSON under request 1006.
                val jsonStr = JSON.toJSONString(goodsTypes)
                ARouter.getInstance().build("/zmrj/DialogGoodsType")
                    .withString("goodsStr", jsonStr)
                    .navigation(this@QudaoQueryActivity, 1006)
            }
        })

        //tabs
        lyPcs.setVisibility(View.VISIBLE)
        lyVol.setVisibility(View.VISIBLE)
        tab_1.setTextColor(getResources().getColor(R.color.tab_text_selected))
        tab_1_line.setVisibility(View.VISIBLE)
        tab_2.setTextColor(getResources().getColor(R.color.tab_text_normal))
        tab_2_line.setVisibility(View.GONE)
        tab_3.setTextColor(getResources().getColor(R.color.tab_text_normal))
        tab_3_line.setVisibility(View.GONE)

        ViewUtils.setOnClick(lyTab1, object : Callback {
            override fun call() {
                tabIndex = 1
                lyPcs.setVisibility(View.VISIBLE)
                lyVol.setVisibility(View.VISIBLE)
                tab_1.setTextColor(getResources().getColor(R.color.tab_text_selected))
                tab_1_line.setVisibility(View.VISIBLE)
                tab_2.setTextColor(getResources().getColor(R.color.tab_text_normal))
                tab_2_line.setVisibility(View.GONE)
                tab_3.setTextColor(getResources().getColor(R.color.tab_text_normal))
                tab_3_line.setVisibility(View.GONE)
                cdGoodsType.setVisibility(View.VISIBLE)
            }
        })
        // The PAK tab hides the piece and volume rows but keeps the goods-type card. The values
        // already typed stay in their fields.
        ViewUtils.setOnClick(lyTab2, object : Callback {
            override fun call() {
                tabIndex = 2
                lyPcs.setVisibility(View.GONE)
                lyVol.setVisibility(View.GONE)
                tab_1.setTextColor(getResources().getColor(R.color.tab_text_normal))
                tab_1_line.setVisibility(View.GONE)
                tab_2.setTextColor(getResources().getColor(R.color.tab_text_selected))
                tab_2_line.setVisibility(View.VISIBLE)
                tab_3.setTextColor(getResources().getColor(R.color.tab_text_normal))
                tab_3_line.setVisibility(View.GONE)
                cdGoodsType.setVisibility(View.VISIBLE)
            }
        })
        // The DOC tab also hides the goods-type card. The goods-type selection in goodsTypes is
        // still sent by submitQuery.
        ViewUtils.setOnClick(lyTab3, object : Callback {
            override fun call() {
                tabIndex = 3
                lyPcs.setVisibility(View.GONE)
                lyVol.setVisibility(View.GONE)
                tab_1.setTextColor(getResources().getColor(R.color.tab_text_normal))
                tab_1_line.setVisibility(View.GONE)
                tab_2.setTextColor(getResources().getColor(R.color.tab_text_normal))
                tab_2_line.setVisibility(View.GONE)
                tab_3.setTextColor(getResources().getColor(R.color.tab_text_selected))
                tab_3_line.setVisibility(View.VISIBLE)
                cdGoodsType.setVisibility(View.GONE)
            }
        })

        //选择分区
        ViewUtils.setOnClick(tvDest, object : Callback {
            override fun call() {
                clearFocus2()
                // Type "3" and the current destFba go to the picker. Its answer, one of "dest",
                // "desthot", "fba" or "his", is handled under request 1003.
                ARouter.getInstance().build("/zmrj/DestFbaActivity")
                    .withSerializable("bean", destFba)
                    .withLong("productLargeId", productLargeId)
                    .withString("type", "3")
                    .navigation(this@QudaoQueryActivity, 1003)
            }
        })
        //产品分类
        ViewUtils.setOnClick(tvPro, object : Callback {
            override fun call() {
                clearFocus2()
                ARouter.getInstance().build("/zmrj/DialogProductType")
                    .navigation(this@QudaoQueryActivity, 1005)
            }
        })

        //自定义
        ViewUtils.setOnClick(btSingle, object : Callback {
            override fun call() {
                // A fresh request that carries only the current per-size rows, so the dialog can
                // start from them.
                val pram = BnProQueryPram()
                pram.pcsList = this@QudaoQueryActivity.pcsList
                ARouter.getInstance().build("/zmrj/DialogSingleSizeQuery")
                    .withSerializable("pram", pram)
                    .navigation(this@QudaoQueryActivity, 1004)
            }
        })

        etPcs.addTextChangedListener(pcsWatcher)

        // The checks run in order and stop at the first failure with a toast: agent label not
        // blank, destId set, piece count an integer of at least 1, weight parsable and not 0.0,
        // and volume parsable if it was filled in. These checks run on every tab, even when the
        // piece and volume rows are hidden.
        ViewUtils.setOnClick(btQuery, object : Callback {
            override fun call() {
                val transCangDai = tvTransCang.text.toString()
                if (transCangDai.trim() == "") {
                    ViewUtils.showToast(getString(R.string.please_select_trans_cang))
                    return
                }
                if (destId == null) {
                    ViewUtils.showToast(getString(R.string.please_select_dest))
                    return
                }
                if (etPcs.text.toString().trim() == "") {
                    ViewUtils.showToast(getString(R.string.pcs_must_be_positive))
                    return
                }
                try {
                    if (etPcs.text.toString().trim().toInt() < 1) {
                        ViewUtils.showToast(getString(R.string.pcs_must_be_positive))
                        return
                    }
                } catch (e: Exception) {
                    ViewUtils.showToast(getString(R.string.pcs_must_be_positive))
                    return
                }
                if (etWeig.text.toString().trim() == "") {
                    ViewUtils.showToast(getString(R.string.weight_not_zero))
                    return
                }
                try {
                    if (etWeig.text.toString().trim().toDouble() == 0.0) {
                        ViewUtils.showToast(getString(R.string.weight_not_zero))
                        return
                    }
                } catch (e: Exception) {
                    ViewUtils.showToast(getString(R.string.weight_not_zero))
                    return
                }
                if (etVol.text.toString().trim() != "") {
                    try {
                        etVol.text.toString().trim().toDouble()
                    } catch (e: Exception) {
                        ViewUtils.showToast(getString(R.string.volume_invalid))
                        return
                    }
                }

                submitQuery()
            }
        })

        viewModel.productList.observe(this, object : Observer<List<BnProductQueryResp>?> {
            override fun onChanged(productList: List<BnProductQueryResp>?) {
                // A null list and an empty list both give the same "no product" toast. Only a
                // non-null list replaces the stored results.
                if (productList != null) {
                    productQueryResults.clear()
                    productQueryResults.addAll(productList)
                    if (productQueryResults.size == 0) {
                        ViewUtils.showToast(getString(R.string.no_product_found))
                    }
                } else {

                    ViewUtils.showToast(getString(R.string.no_product_found))
                }
            }
        })

        viewModel.paramCode.observe(this, object : Observer<String> {
            override fun onChanged(it: String) {
                showDialog(it)
            }
        })

        imAdd.setOnClickListener {
            adjustPcs("add")
        }
        imJian.setOnClickListener {
            adjustPcs("jian")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Sums the returned rows into the form. For example, rows (pcs 2, 50×40×30, actual 10) and
        // (pcs 1, 20×20×20, actual 5) give 3 pieces and weight 25.0. The volume is 2×60000/1000000
        // + 8000/1000000 = 0.128.
        if (requestCode == 1004 && resultCode == Activity.RESULT_OK) {
            var pcsCount = 0
            var weigCount = 0.0
            var vlmCount = 0.0
            val newPram = data?.extras?.getSerializable("data") as BnProQueryPram
            for (pcs in newPram.pcsList!!) {
                pcsCount += pcs.pcs
                weigCount += pcs.actual * pcs.pcs
                vlmCount += pcs.length * pcs.width * pcs.height * pcs.pcs / 1000000.0
            }

            // The watcher is detached around setText so that the rows assigned just below are not
            // wiped, and it is attached again afterwards.
            etPcs.removeTextChangedListener(pcsWatcher)
            etPcs.setText(pcsCount.toString())
            etWeig.setText(weigCount.toString())
            etVol.setText(formatVolume(vlmCount))
            pcsList = newPram.pcsList
            etPcs.addTextChangedListener(pcsWatcher)
        }

        if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
            val productType = data?.extras?.getSerializable("data") as BnProductType
            tvPro.text = productType.productLargeName
            // Sets both the id and the name, so the product field shown and the field sent agree.
            queryPram.productLargeId = productType.id
            queryPram.productLargeName = productType.productLargeName
        }

        if (requestCode == 1006 && resultCode == Activity.RESULT_OK) {
            val goodsStr = data?.extras?.getString("data")
            // A result that does not parse leaves the previous goods-type list in place, but the
            // label is still rebuilt from that list.
            val temp = JSON.parseArray(goodsStr, BnSimpleTableBean::class.java)
            if (temp != null) {
                goodsTypes.clear()
                goodsTypes.addAll(temp)
            }
            var txtStr = ""
            for (bean in goodsTypes) {
                if (bean.check) {
                    txtStr += bean.fieldName + ","
                }
            }
            // Removes the trailing comma: "A,B," becomes "A,B". An empty selection gives an empty
            // label.
            txtStr = txtStr.dropLast(1)
            tvGoodsType.text = txtStr
        }

        if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            // Each answer type takes destId from a different field: "dest" uses id, "desthot" uses
            // hotDestId, and "fba" uses destId, with the warehouse code shown instead of the name.
            if (data?.extras?.getString("type") == "dest") {
                val destFbaDest = data?.extras?.getSerializable("data") as BnDestFBADest
                tvDest.text = destFbaDest.destName
                destId = destFbaDest.id
                queryPram.destCode = destFbaDest.destCode
                queryPram.destName = destFbaDest.destName
            }
            if (data?.extras?.getString("type") == "desthot") {
                val destFbaDest = data?.extras?.getSerializable("data") as BnDestFBADest
                tvDest.text = destFbaDest.destName
                destId = destFbaDest.hotDestId
                queryPram.destCode = destFbaDest.destCode
                queryPram.destName = destFbaDest.destName
            }
            if (data?.extras?.getString("type") == "fba") {
                val destFbaFba = data?.extras?.getSerializable("data") as BnDestFBAFba
                tvDest.text = destFbaFba.whCode
                destId = destFbaFba.destId
                queryPram.destCode = destFbaFba.destCode
                queryPram.destName = destFbaFba.destName
            }
            // Restores a stored query into every field, the tabs and the goods-type label.
            if (data?.extras?.getString("type") == "his") {
                val bean = data?.extras?.getSerializable("data") as BnProQueryPram
                tvTransCang.text = bean.agentName
                tvDest.text = bean.destName
                // Only the etPcs write is shielded from the watcher. pcsList is then set from the
                // stored query.
                etPcs.removeTextChangedListener(pcsWatcher)
                etPcs.setText(bean.pcs.toString())
                etPcs.addTextChangedListener(pcsWatcher)
                etWeig.setText(bean.actual.toString())
                if (bean.volcbm == null) {
                    etVol.setText("")
                } else {
                    etVol.setText(bean.volcbm.toString())
                }
                destId = bean.destId
                tvPro.text = bean.productLargeName
                etCity.setText(bean.reCity)
                etZip.setText(bean.reZip)
                goodsTypes.clear()
                pcsList = bean.pcsList
                goodsTypes.addAll(bean.goodsTypeList)

                var txtStr = ""
                for (bean in goodsTypes) {
                    if (bean.check) {
                        txtStr += bean.fieldName + ","
                    }
                }
                txtStr = txtStr.dropLast(1)
                tvGoodsType.text = txtStr

                // Packing selects the tab in the same way as the tab clicks. An unknown value
                // leaves the current tab and its visibility unchanged.
                when (bean.packing) {
                    "WPX" -> {
                        tabIndex = 1
                        lyPcs.setVisibility(View.VISIBLE)
                        lyVol.setVisibility(View.VISIBLE)
                        tab_1.setTextColor(getResources().getColor(R.color.tab_text_selected))
                        tab_1_line.setVisibility(View.VISIBLE)
                        tab_2.setTextColor(getResources().getColor(R.color.tab_text_normal))
                        tab_2_line.setVisibility(View.GONE)
                        tab_3.setTextColor(getResources().getColor(R.color.tab_text_normal))
                        tab_3_line.setVisibility(View.GONE)
                        cdGoodsType.setVisibility(View.VISIBLE)
                    }
                    "PAK" -> {
                        tabIndex = 2
                        lyPcs.setVisibility(View.GONE)
                        lyVol.setVisibility(View.GONE)
                        tab_1.setTextColor(getResources().getColor(R.color.tab_text_normal))
                        tab_1_line.setVisibility(View.GONE)
                        tab_2.setTextColor(getResources().getColor(R.color.tab_text_selected))
                        tab_2_line.setVisibility(View.VISIBLE)
                        tab_3.setTextColor(getResources().getColor(R.color.tab_text_normal))
                        tab_3_line.setVisibility(View.GONE)
                        cdGoodsType.setVisibility(View.VISIBLE)
                    }
                    "DOC" -> {
                        tabIndex = 3
                        lyPcs.setVisibility(View.GONE)
                        lyVol.setVisibility(View.GONE)
                        tab_1.setTextColor(getResources().getColor(R.color.tab_text_normal))
                        tab_1_line.setVisibility(View.GONE)
                        tab_2.setTextColor(getResources().getColor(R.color.tab_text_normal))
                        tab_2_line.setVisibility(View.GONE)
                        tab_3.setTextColor(getResources().getColor(R.color.tab_text_selected))
                        tab_3_line.setVisibility(View.VISIBLE)
                        cdGoodsType.setVisibility(View.GONE)
                    }
                }

                // From here on, the stored object is the one that later picks and submitQuery
                // mutate. Its agent ids and product id carry over as well.
                queryPram = bean
            }
        }
    }
}
