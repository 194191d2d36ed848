/*
 * Runs a freight price query screen: the user picks an agent, a destination, a packing tab, goods
 * types, and a piece count, weight and volume, then asks ProductQueryViewModel3 for costs.
 * bindViewModel loads the goods types from the cache, asks the view model for agents and the
 * destination data, and wires every click and observer. Two picker screens return through
 * onActivityResult: request 1003 sets destId and request 1004 fills the per-piece sizes.
 * submitQuery turns the field values and the tab into the shared queryParam. The productQueries
 * observer then filters the replies, builds a summary line and refills the result list.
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
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.activity_qudaoquery_two.*
import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterGoodsType
import net.fenrevia.q5.adapter.AdapterQudaoQuery
import net.fenrevia.q5.dialog.DailiDialog
import net.fenrevia.q5.dialog.OnDailiSelectListener
import net.fenrevia.q5.model.pram.BnPcs
import net.fenrevia.q5.model.pram.BnProQueryPram
import net.fenrevia.q5.model.resp.BnDaili
import net.fenrevia.q5.model.resp.BnDestFBA
import net.fenrevia.q5.model.resp.BnDestFBADest
import net.fenrevia.q5.model.resp.BnDestFBAFba
import net.fenrevia.q5.model.resp.BnProductDaleiResp
import net.fenrevia.q5.model.resp.BnProductQueryResp
import net.fenrevia.q5.model.resp.BnSimpleTable
import net.fenrevia.q5.model.resp.BnSimpleTableBean
import net.fenrevia.q5.viewmodel.ProductQueryViewModel3

@Route(path = "/zmrj/QudaoQueryActivityTwo")
class QudaoQueryActivityTwo : ViewModelActivity<ProductQueryViewModel3>() {
    /**
     * Filled from the cached "simpletab" JSON; the check flag on each entry is the selection state
     * that submitQuery and the summary line both read.
     */
    val goodsTypes = ArrayList<BnSimpleTableBean>()
    /**
     * Refilled in place by the agents observer, so the DailiDialog created on each click sees the
     * latest list.
     */
    val agents = ArrayList<BnDaili>()
    /**
     * Selected packing tab, one of 1, 2 or 3; submitQuery maps it to WPX, PAK or DOC and the
     * results observer maps it to a tab label.
     */
    var tabIndex = 1
    /**
     * Starts true to match the expanded panel; both show-more handlers flip it before choosing the
     * visibilities.
     */
    var showMore = true
    /**
     * A null id means no agent filter: submitQuery writes agentIds only when an id is present.
     */
    var agent = BnDaili()
    /**
     * Holds the last destFba value and is passed unchanged to the destination picker as its
     * "bean".
     */
    var dest = BnDestFBA()
    /**
     * Kept for the life of the activity and rewritten by each submitQuery call; agentIds is
     * written only when agent.id is non-null, so otherwise it keeps its last value.
     */
    private val queryParam = BnProQueryPram()
    val productResults = ArrayList<BnProductQueryResp>()
    /**
     * Per-piece sizes returned by the single-size dialog (request 1004); pcsWatcher replaces it
     * with an empty list whenever the piece count text changes.
     */
    var pcsList = ArrayList<BnPcs>()
    /**
     * Written only in onActivityResult for request 1003; the query button refuses to submit while
     * it is still null.
     */
    var destId: Long? = null
        private set
    /**
     * Any edit to etPcs, including the setText calls in adjustPcs, drops the stored sizes, so the
     * piece count and the size list cannot drift apart; onActivityResult detaches this watcher
     * while it writes the fields.
     */
    private val pcsWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
        override fun afterTextChanged(editable: Editable) {
            pcsList = ArrayList() //清空
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_qudaoquery_two

    }

    override fun initTitle(titleView: TextView?) {
        ARouter.getInstance().inject(this)
        // bindViewModel reads viewModel, so this assignment has to happen before it runs.
        viewModel = ViewModelProviders.of(this).get(ProductQueryViewModel3::class.java)
        titleView?.text = getString(R.string.str_transport)
    }

    @SuppressLint("CheckResult", "SetTextI18n", "NotifyDataSetChanged")
    override fun bindViewModel() {
        super.bindViewModel()
        // Starts with no agent filter, which matches the "全部代理" label written next.
        agent.id = null
        tvTransCang.text = "全部代理"

        // If several cached tables carry the goods type name, each match replaces the list, so the
        // last one wins.
        val goodsTypeParsed: List<BnSimpleTable> =
            JSON.parseArray(CacheManager.getInstance().getString("simpletab"),
                BnSimpleTable::class.java)
        for (item in goodsTypeParsed) {
            if (item.tableName == "bas_goods_type") {
                goodsTypes.clear()
                goodsTypes.addAll(item.dtls)
            }
        }
        viewModel.loadAgents()
        viewModel.loadDestFba()


        //选择代理
        ViewUtils.setOnClick(tvTransCang, object : Callback {
            override fun call() {
                val dlDialog = DailiDialog(this@QudaoQueryActivityTwo,
                    agents, object : OnDailiSelectListener {
                        override fun onDailiSelected(dialogPlate: DailiDialog, bn: BnDaili) {
                            // Only the label and the agent field change here; the query reads
                            // agent.id later, in submitQuery.
                            agent = bn
                            tvTransCang.text = bn.agentName
                        }
                    })
                dlDialog.show()
            }
        })
        //desc查询结果的 适配器
        adapterPro = AdapterQudaoQuery(productResults)
        // Opens the detail screen with the tapped reply; the position indexes productResults,
        // which is the list the adapter shows.
        adapterPro.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View?, position: Int ->
            ARouter.getInstance().build("/zmrj/QudaoQueryDetailActivityTwo")
                .withSerializable("bean", productResults[position]).navigation(this)
        }
        //查询结果的 展示布局
        gvList.layoutManager = LinearLayoutManager(this)
        gvList.adapter = adapterPro

        //观察代理返回数据
        viewModel.agents.observe(this, object : Observer<List<BnDaili>> {
            override fun onChanged(t: List<BnDaili>) {
                agents.clear()
                agents.addAll(t)
            }
        })
        //观察目的地 仓库返回数据
        viewModel.destFba.observe(this, object : Observer<BnDestFBA?> {
            override fun onChanged(t: BnDestFBA?) {
                dest = t as BnDestFBA
            }

        })


        // 普货 starts checked, so a first query that touches no goods type still sends that type.
        for (item in goodsTypes) {
            if (item.fieldName == "普货") item.check = true
        }
        //选择货物类型
        adapterGoodsType = AdapterGoodsType(goodsTypes)
        // 普货 is exclusive and the other types are multi-select. Tapping a non-普货 type unchecks 普货
        // and checks the tapped one. Tapping 普货 unchecks everything, then checks it. A tap never
        // unchecks the tapped item, so at least one type stays selected.
        adapterGoodsType.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View?, position: Int ->
            if (goodsTypes[position].fieldName != "普货") {
                for (item in goodsTypes) {
                    if (item.fieldName == "普货") item.check = false
                }
            } else {
                for (item in goodsTypes) {
                    item.check = false
                }
            }
            goodsTypes[position].check = true
            adapterGoodsType.notifyDataSetChanged()
        }
        gvType.layoutManager = GridLayoutManager(this, 4)
        gvType.adapter = adapterGoodsType



        //显示pcs
        lyPcs.visibility = View.VISIBLE
        lyVol.visibility = View.VISIBLE
        //默认选中
        tab_1.setTextColor(resources.getColor(R.color.colorPrimary))
        tab_1_line.visibility = View.VISIBLE
        tab_2.setTextColor(resources.getColor(R.color.hint_color))
        tab_2_line.visibility = View.GONE
        tab_3.setTextColor(resources.getColor(R.color.hint_color))
        tab_3_line.visibility = View.GONE
        // Each tab handler sets tabIndex and repaints all three tabs. Tab 1 shows the piece and
        // volume rows, and tab 3 also hides the goods type card.
        ViewUtils.setOnClick(lyTab1, object : Callback {
            override fun call() {
                tabIndex = 1
                lyPcs.visibility = View.VISIBLE
                lyVol.visibility = View.VISIBLE
                tab_1.setTextColor(resources.getColor(R.color.colorPrimary))
                tab_1_line.visibility = View.VISIBLE
                tab_2.setTextColor(resources.getColor(R.color.hint_color))
                tab_2_line.visibility = View.GONE
                tab_3.setTextColor(resources.getColor(R.color.hint_color))
                tab_3_line.visibility = View.GONE
                cdGoodsType.visibility = View.VISIBLE
            }
        })
        ViewUtils.setOnClick(lyTab2, object : Callback {
            override fun call() {
                tabIndex = 2
                lyPcs.visibility = View.GONE
                lyVol.visibility = View.GONE
                tab_1.setTextColor(resources.getColor(R.color.hint_color))
                tab_1_line.visibility = View.GONE
                tab_2.setTextColor(resources.getColor(R.color.colorPrimary))
                tab_2_line.visibility = View.VISIBLE
                tab_3.setTextColor(resources.getColor(R.color.hint_color))
                tab_3_line.visibility = View.GONE
                cdGoodsType.visibility = View.VISIBLE
            }
        })
        // The goods type card is hidden on this tab, but submitQuery still sends any types that
        // are checked.
        ViewUtils.setOnClick(lyTab3, object : Callback {
            override fun call() {
                tabIndex = 3
                lyPcs.visibility = View.GONE
                lyVol.visibility = View.GONE
                tab_1.setTextColor(resources.getColor(R.color.hint_color))
                tab_1_line.visibility = View.GONE
                tab_2.setTextColor(resources.getColor(R.color.hint_color))
                tab_2_line.visibility = View.GONE
                tab_3.setTextColor(resources.getColor(R.color.colorPrimary))
                tab_3_line.visibility = View.VISIBLE
                cdGoodsType.visibility = View.GONE
            }
        })


        //点击进入页面 查询目的地 fba仓
        ViewUtils.setOnClick(tvDest, object : Callback {
            override fun call() {
                // Request code 1003 ties the picker's reply to the destination branch in
                // onActivityResult.
                ARouter.getInstance().build("/zmrj/DestFbaActivity")
                    .withSerializable("bean", dest).navigation(this@QudaoQueryActivityTwo, 1003)

            }
        })
        //单件尺寸按钮 点击事件
        ViewUtils.setOnClick(btSingle, object : Callback {
            override fun call() {
                // The current sizes go to the dialog in a fresh parameter object, so queryParam is
                // not touched until a query is sent.
                val param = BnProQueryPram()
                param.pcsList = pcsList
                ARouter.getInstance().build("/zmrj/DialogSingleSizeQuery")
                    .withSerializable("pram", param).navigation(this@QudaoQueryActivityTwo, 1004)
            }
        })

        //[显示精简信息]点击事件
        ViewUtils.setOnClick(lyShowMore2, object : Callback {
            override fun call() {
                // Both show-more handlers run the same toggle: when expanded, lyMore2 and
                // lyShowMore2 are visible; when collapsed, only lyShowMore3 is.
                showMore = !showMore
                if (showMore) {
                    lyMore2.visibility = View.VISIBLE
                    lyShowMore3.visibility = View.GONE
                    lyShowMore2.visibility = View.VISIBLE
                } else {
                    lyMore2.visibility = View.GONE
                    lyShowMore3.visibility = View.VISIBLE
                    lyShowMore2.visibility = View.GONE
                }
            }
        })
        //[显示更多参数]点击事件
        ViewUtils.setOnClick(lyShowMore3, object : Callback {
            override fun call() {
                showMore = !showMore
                if (showMore) {
                    lyMore2.visibility = View.VISIBLE
                    lyShowMore3.visibility = View.GONE
                    lyShowMore2.visibility = View.VISIBLE
                } else {
                    lyMore2.visibility = View.GONE
                    lyShowMore3.visibility = View.VISIBLE
                    lyShowMore2.visibility = View.GONE
                }
            }
        })

        // The watcher is attached only after the initial setup, so nothing before this point
        // clears pcsList.
        etPcs.addTextChangedListener(pcsWatcher) //文本监听
        ViewUtils.setOnClick(btQuery, object : Callback {
            override fun call() {
                if (tvTransCang.text.toString().trim() == "") {
                    ViewUtils.showToast(getString(R.string.el_agent))
                    return
                }
                // destId is set only by the destination picker, so choosing a destination is
                // required.
                if (destId == null) {
                    ViewUtils.showToast(getString(R.string.el_dest_fba))
                    return
                }
                if (etPcs.text.toString().trim() == "") {
                    ViewUtils.showToast(getString(R.string.el_pcs))
                    return
                } else {
                    try {
                        // Example: "0", "-2" or "abc" each show the pieces message and stop the
                        // query, while "3" passes.
                        if (etPcs.text.toString().trim().toInt() < 1) {
                            ViewUtils.showToast(getString(R.string.el_pcs))
                            return
                        }
                    } catch (e: Exception) {
                        ViewUtils.showToast(getString(R.string.el_pcs))
                        return
                    }
                }
                if (etWeig.text.toString().trim() == "") {
                    ViewUtils.showToast(getString(R.string.el_weight))
                    return
                } else {
                    try {
                        // Example: "0" and "0.00" both parse to 0.0 and are rejected, and "12.5"
                        // passes.
                        if (etWeig.text.toString().trim().toDouble() == 0.0) {
                            ViewUtils.showToast(getString(R.string.el_weight))
                            return
                        }
                    } catch (e: Exception) {
                        ViewUtils.showToast(getString(R.string.el_weight))
                        return
                    }
                }
                // Volume is optional; when present it only has to parse, and submitQuery parses it
                // again into volcbm.
                if (etVol.text.toString().trim() != "") {
                    try {
                        etVol.text.toString().trim().toDouble()
                    } catch (e: Exception) {
                        ViewUtils.showToast(getString(R.string.el_vol))
                        return
                    }
                }
                submitQuery()
            }
        })

        viewModel.productQueries.observe(this, object : Observer<List<BnProductQueryResp>> {

            override fun onChanged(t: List<BnProductQueryResp>) {
                // A reply counts only when its exception is the empty string and its
                // totalChargeStandard is non-zero; if none are left, the detail area is hidden and
                // the list keeps its previous rows.
                val queryResults: MutableList<BnProductQueryResp> = ArrayList()
                for (item in t) {
                    if (item.exception == "" && item.totalChargeStandard != 0.0) {
                        queryResults.add(item)
                    }
                }
                if (queryResults.size == 0) {
                    ly_Detail.visibility = View.GONE
                    return
                }
                ly_Detail.visibility = View.VISIBLE
                // LinkedHashSet keeps the first-seen order of the names, and that order survives
                // the count sort for entries with equal counts.
                val nameSet: MutableSet<String?> = LinkedHashSet() //存放非重复的代理名字
                for (item in queryResults) {
                    nameSet.add(item.deliveryAgentName)
                }
                val daliResults: MutableList<BnProductDaleiResp> =
                    ArrayList<BnProductDaleiResp>()//代理计数结果
                for (item in nameSet) {
                    val bean: BnProductDaleiResp = BnProductDaleiResp()
                    bean.deliveryAgentName = item ?: ""
                    bean.count = 0
                    daliResults.add(bean)
                }
                // Example: names A, B, A give A=2 and B=1. The "全部" entry added below gets 3, and
                // the sort yields 全部 3, A 2, B 1.
                for (itemq in queryResults) {
                    for (item in daliResults) {
                        if (itemq.deliveryAgentName == item.deliveryAgentName) {
                            item.count = item.count + 1 //顺便完成计数
                        }
                    }
                }
                //更新 查询信息
                val tabInfo = when (tabIndex) {
                    1 -> getString(R.string.product_q_p_tab1)
                    2 -> getString(R.string.product_q_p_tab2)
                    3 -> getString(R.string.product_q_p_tab3)
                    else -> ""
                }
                // Builds "/" plus each checked field name followed by "/". For example, 普货 alone
                // gives "/普货/".
                var goodsTypeInfo = "/"
                for (item in goodsTypes) {
                    if (item.check) {
                        goodsTypeInfo += item.fieldName + "/"
                    }
                }
                // Optional parts are appended only when their field is non-empty. Example: pcs
                // "3", weight "12.5" and an empty volume end the line with "/3件/12.5KG".
                var info = ("查询条件：" + tabInfo + goodsTypeInfo + " "
                        + tvTransCang.text.toString().trim()
                        + '/' + tvDest.text.toString().trim()
                        )
                if (etCity.text.toString().trim() != "") {
                    info =
                        info + '/' + etCity.text.toString().trim()
                }
                if (etZip.text.toString().trim() != "") {
                    info =
                        info + '/' + etZip.text.toString().trim()
                }
                if (etPcs.text.toString().trim() != "") {
                    info =
                        info + '/' + etPcs.text.toString().trim() + '件'
                }
                if (etWeig.text.toString().trim() != "") {
                    info =
                        info + '/' + etWeig.text.toString().trim() + "KG"
                }
                if (etVol.text.toString().trim() != "") {
                    info =
                        info + '/' + etVol.text.toString().trim() + "CBM"
                }
                tvInfo.text = info
                val allDalei = BnProductDaleiResp()
                allDalei.deliveryAgentName = "全部"
                allDalei.count = queryResults.size
                daliResults.add(0, allDalei)
                // The comparator orders by count, largest first; sortWith is stable, so equal
                // counts keep their earlier order.
                daliResults.sortWith(Comparator { a, b -> b.count - a.count }) //进行排序

                productResults.clear()
                productResults.addAll(queryResults)
                adapterPro.notifyDataSetChanged()

                // After results arrive, the extra-parameter panel collapses and showMore is set to
                // false, which keeps the next toggle click consistent.
                if (productResults.isNotEmpty()) {
                    showMore = false
                    lyMore2.visibility = View.GONE
                    lyShowMore3.visibility = View.VISIBLE
                    lyShowMore2.visibility = View.GONE
                }

            }

        })

        viewModel.message.observe(this, object : Observer<String?> {
            override fun onChanged(t: String?) {
                // Every message from the view model is shown in a dialog.
                showDialog(t)
            }
        })


        // Both buttons change etPcs through setText, which fires pcsWatcher and clears any stored
        // per-piece sizes.
        imAdd.setOnClickListener {
            adjustPcs("add")
        }

        imJian.setOnClickListener {
            adjustPcs("jian")
        }


    }


    /**
     * 执行查询
     */
    fun submitQuery() {
        showLoading(getString(R.string.el_query))

        // With no agent selected, this list stays empty and is not assigned.
        val agentIds: ArrayList<Int> = ArrayList()
        if (agent.id != null) {

            agentIds.add(agent.id!!)
            queryParam.agentIds = agentIds
        }
        queryParam.destId = destId
        // Only tab 1 uses the typed piece count and sizes; tabs 2 and 3 always send one piece with
        // no sizes.
        when (tabIndex) {
            1 -> {
                queryParam.packing = "WPX"
                queryParam.pcs = etPcs.text.toString().trim().toInt()
                val cps = ArrayList<BnPcs>()
                // Each size entry is expanded into single pieces. For example, an entry with pcs 3
                // and 10×20×30 becomes three entries with pcs 1 and the same length, width, height
                // and actual.
                for (item: BnPcs in pcsList) {
                    for (i in 1..item.pcs) {
                        val bcs = BnPcs()
                        bcs.pcs = 1
                        bcs.length = item.length
                        bcs.width = item.width
                        bcs.height = item.height
                        bcs.actual = item.actual
                        cps.add(bcs)
                    }
                }
                queryParam.pcsList = cps
            }
            2 -> {
                queryParam.packing = "PAK"
                queryParam.pcs = 1
                queryParam.pcsList = ArrayList()
            }
            3 -> {
                queryParam.packing = "DOC"
                queryParam.pcs = 1
                queryParam.pcsList = ArrayList()
            }
        }
        // Parsing cannot fail here because the query button already checked this field.
        queryParam.actual = etWeig.text.toString().trim().toDouble()
        if (etVol.text.toString().trim() != "") {
            etVol.text.toString().trim().toDouble()
            queryParam
                .volcbm = etVol.text.toString().trim()
                    .toDouble()
        } else {
            queryParam.volcbm = null
        }
        queryParam.reCity = etCity.text.toString().trim()
        queryParam.reZip = etZip.text.toString().trim()
        // fieldNo values are sent, not the display names; an empty selection is sent as null.
        val types = ArrayList<String>()
        for (item in goodsTypes) {
            if (item.check) types.add(item.fieldNo)
        }
        if (types.size == 0) queryParam.goodsTypes =
            null else queryParam.goodsTypes = types

        queryParam.pcs

        viewModel.queryProductCost(queryParam)
    }

    lateinit var adapterPro: AdapterQudaoQuery

    lateinit var adapterGoodsType: AdapterGoodsType

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // -1 is Activity.RESULT_OK, so cancelled pickers change nothing.
        if (requestCode == 1003 && resultCode == -1) {
            val type = data?.extras?.getString("type")
            if (type == "dest" || type == "desthot") {
                val dest = data?.extras
                    ?.getSerializable("data") as BnDestFBADest
                tvDest.text = dest.destName
                // A "dest" reply uses the destination id and a "desthot" reply uses hotDestId;
                // both show destName.
                destId = if (type == "dest") dest.id else dest.hotDestId
                dest.destCode
            }
            val t1 = data?.extras?.getString("type")
            // An "fba" reply carries a warehouse object instead: its whCode is shown and its
            // destId is used.
            if (t1 == "fba") {
                val dest = data?.extras
                    ?.getSerializable("data") as BnDestFBAFba
                tvDest.text = dest.whCode
                destId = dest.destId
                dest.destCode
            }
        }
        if (requestCode == 1004 && resultCode == -1) {
            val param = data?.extras?.getSerializable("data") as BnProQueryPram
            // A reply without a size list throws here, before any field is changed.
            val pcsList = param.pcsList ?: throw NullPointerException()
            var pcsCount = 0
            var actual = 0.0
            var vol = 0.0
            // Weight and volume are summed per entry and multiplied by the entry's piece count.
            for (item in pcsList) {
                pcsCount += item.pcs
                actual += item.actual * item.pcs
                // Dividing by 1,000,000 converts the size product into the volume shown with
                // "CBM". For example, 50×40×30 with 2 pieces is 120000 / 1e6 = 0.12.
                vol += item.length * item.width * item.height * item.pcs / 1000000.0
            }

            // The watcher is detached so that writing the new count does not clear the list that
            // is stored just below.
            etPcs.removeTextChangedListener(pcsWatcher)
            etPcs.setText(pcsCount.toString())
            etWeig.setText(actual.toString())
            etVol.setText(formatVolume(vol))
            // Stored after the fields are written and before the watcher returns, so the sizes
            // from the dialog survive.
            this.pcsList = param.pcsList
            etPcs.addTextChangedListener(pcsWatcher)
        }
    }

    /**
     * 调整件数
     */
    @SuppressLint("SetTextI18n")
    fun adjustPcs(type: String) {
        // An empty field is left as it is; "0" is first raised to 1.
        if (etPcs.text.toString().trim() == "") return
        if (etPcs.text.toString().trim().toInt() == 0) etPcs.setText("1")
        // At 1, a decrease is ignored and the minus button is disabled, so the count never drops
        // below 1.
        if (etPcs.text.toString().trim().toInt() == 1 && type != "add") {
            imJian.isClickable = false
            return
        }
        if (type == "add") etPcs.setText((etPcs.text.toString().trim().toInt() + 1)
            .toString()) else {
            etPcs.setText((etPcs.text.toString().trim().toInt() - 1)
                .toString())
        }
        // The minus icon and clickability follow the new count. For example, "2" decreased becomes
        // "1" and switches to the jian_1 drawable.
        if (etPcs.text.toString().trim().toInt() == 1) {
            imJian.isClickable = false
            imJian.setImageDrawable(resources.getDrawable(R.drawable.jian_1))
        } else {
            imJian.isClickable = true
            imJian.setImageDrawable(resources.getDrawable(R.drawable.jian))
        }
    }

    fun formatVolume(number: Double): String {
        val decimalFormat = DecimalFormat("#.##########")
        decimalFormat.isDecimalSeparatorAlwaysShown = true
        return decimalFormat.format(number)
    }

}
