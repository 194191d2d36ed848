/*
 * Collects a freight quote query (agent, destination, product category, goods types, packing type,
 * pieces, weight, volume, city and zip), validates it, saves it as history and opens the result
 * screen. initViews must run before initData, because it assigns the view model that initData
 * observes and calls. initData loads cached goods and sort tables, wires buttons that open picker
 * screens with request codes 1016, 1010, 1005 and 1007, and observes the shared view model for
 * agents, destinations and sort type. onActivityResult writes each picker's answer into the fields
 * and queryParam. submitQuery copies the inputs into queryParam, appends it to a two-entry history
 * in CacheManager and navigates.
 */
package net.fenrevia.q5.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import kotlinx.android.synthetic.main.fragment_query_5.*
import net.fenrevia.libroot.base.ViewModelFragment
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.LogUtil
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.activity.ChengBenActivity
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
import net.fenrevia.q5.viewmodel.ProductQueryViewModel3

@SuppressLint("ValidFragment")
class QueryFragment : ViewModelFragment<ProductQueryViewModel3>() {

    /**
     * Fixed at 0 and never reassigned. It is only sent to the destination picker; the chosen
     * category goes to queryParam.productLargeId instead.
     */
    val productLargeId: Long = 0
    /**
     * Stays null until a destination comes back under request 1010. btQuery refuses to submit
     * while it is null.
     */
    var destId: Long? = null
    /**
     * Items with check == true are the current selection. The list is replaced by the goods-type
     * dialog result or a history entry, and submitQuery sends the fieldNo of each checked item.
     */
    val goodsTypes = ArrayList<BnSimpleTableBean>()//目的国货物类型,多选
    /**
     * Used only in submitQuery to find sortTypeName by matching fieldNo against sortType.
     */
    val sortTypes = ArrayList<BnSimpleTableBean>()//排序类型
    /**
     * Mirrors viewModel.agents. The same list instance is handed to DailiDialog each time the
     * agent label is tapped.
     */
    val agents = ArrayList<BnDaili>()//代理商选择列表
    /**
     * 1, 2 and 3 map to packing codes WPX, PAK and DOC in submitQuery, and back again when a
     * history entry is restored.
     */
    var packingType = 1//包装类型，目的国货物类型，默认类型1，普货

    /**
     * A null id means no single agent is chosen; submitQuery then leaves queryParam.agentIds as it
     * was.
     */
    var agent = BnDaili()
    /**
     * Latest value from viewModel.destFba, forwarded to the destination picker as "bean".
     */
    var dest = BnDestFBA()
    //------------------------------------------------------------------
    //查询参数
    private var queryParam = BnProQueryPram()
    /**
     * Set by viewModel.paramValue and sent as queryParam.sortType.
     */
    var sortType = ""//查询结果排序
    /**
     * Filled by the productQueries observer; here it is only checked for emptiness.
     */
    val productResults = ArrayList<BnProductQueryResp>()//查询结果
    /**
     * Per-size piece lines from the size dialog, each with a count and dimensions. submitQuery
     * expands it for WPX packing.
     */
    var pcsList = ArrayList<BnPcs>()


    override
    fun getLayoutId(): Int {
        return R.layout.fragment_query_5
    }

    /**
     * Any edit to etPcs drops the size breakdown, since a typed count no longer matches it. Code
     * that sets etPcs itself removes this watcher first to keep the list. adjustPcs does not, so
     * the plus and minus buttons also reset it.
     */
    private val pcsWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {

        }

        override fun onTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {

        }

        override fun afterTextChanged(s: Editable) {
            pcsList = ArrayList()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    //格式化数字，最多保留10位小数
    fun formatNumber(value: Double): String {
        val decimalFormat = java.text.DecimalFormat("#.##########")
        decimalFormat.isDecimalSeparatorAlwaysShown = true
        return decimalFormat.format(value)
    }


    override
    fun initViews() {

        // Scoped to the hosting ChengBenActivity, not the fragment, so the view model and its
        // LiveData are shared with whatever else that activity hosts.
        viewModel = ViewModelProviders.of(activity as ChengBenActivity).get(ProductQueryViewModel3::class.java)
    }

    override
    @SuppressLint("CheckResult", "SetTextI18n", "NotifyDataSetChanged")
    fun initData() {
        super.initData()

        //初始化数据，----------------------------------------------------------------------------------------------
        agent.id = null
        tvTransCang.text = "全部代理"
        tvPro.text = getString(R.string.select_all)
        queryParam.productLargeName = getString(R.string.select_all)


        //----------货物类型，排序 从缓存中取出
        val listtp = JSON.parseArray(CacheManager.getInstance().getString("simpletab"), BnSimpleTable::class.java)
        // Scans the cached table list; a later table with the same tableName replaces the earlier
        // contents.
        for (item in listtp) {
            if (item.tableName == "bas_goods_type") {//货物类型
                goodsTypes.clear()
                goodsTypes.addAll(item.dtls)
            }
            if (item.tableName == "prd_sort_type") {//排序
                sortTypes.clear()
                sortTypes.addAll(item.dtls)
            }
        }
        // Attached after the initial setup; from here on any change to the piece count clears
        // pcsList.
        etPcs.addTextChangedListener(pcsWatcher)

        //选择货物类型----------------------------------------------------------------------------------------------
        ViewUtils.setOnClick(tvGoodsType, object : Callback {
            override fun call() {
                clearEditFocus()
                val json = JSON.toJSONString(goodsTypes)
                // The goods list is sent as JSON with its current check flags; the edited list
                // returns under request code 1016.
                ARouter.getInstance()
                        .build("/zmrj/DialogGoodsType")
                        .withString("goodsStr", json)
                        .navigation(activity, 1016)
            }
        })


        //选择代理仓
        viewModel.loadAgents()
        // Results arrive asynchronously through the observers registered below, not as return
        // values.
        viewModel.loadDestFba()
        viewModel.loadProductParam()
        ViewUtils.setOnClick(tvTransCang, object : Callback {
            override fun call() {
                // A new dialog is built on each tap. The selection replaces agent, so its id is
                // later sent as the only entry of agentIds.
                val dialLog = DailiDialog(activity, agents, object : OnDailiSelectListener {
                    override fun onDailiSelected(dialogPlate: DailiDialog, bn: BnDaili) {
                        agent = bn
                        tvTransCang.text = bn.agentName
                    }
                })
                dialLog.show()
            }
        })
        // agents, destFba and message are observed with the activity as lifecycle owner;
        // paramValue and productQueries use the fragment.
        viewModel.agents.observe(activity, Observer<List<BnDaili>> { value -> agents.clear(); agents.addAll(value) })
        viewModel.destFba.observe(activity, Observer<BnDestFBA> { value -> dest = value })
        viewModel.paramValue.observe(this, Observer<String> { value -> sortType = value })


        //默认货物类型普货
        for (item in goodsTypes) {
            // Pre-checks every goods type whose name matches the default. It runs after the cache
            // load, and if nothing matches, tvGoodsType keeps its layout text.
            if (item.fieldName == "普货") {
                item.check = true
                tvGoodsType.text = item.fieldName
            }
        }
        // Starting state equals tab 1 (WPX): piece and volume rows shown, tab 1 highlighted.
        lyPcs.visibility = View.VISIBLE
        lyVol.visibility = View.VISIBLE
        //---------------------------------------
        //包装类型tab点击----------------------------------------------------------------------------------------------
        tab_1.setTextColor(resources.getColor(R.color.textBlueDeep))
        tab_1_line.visibility = View.VISIBLE
        tab_2.setTextColor(resources.getColor(R.color.aboutMeTitleTextColor))

        tab_2_line.visibility = View.GONE
        tab_3.setTextColor(resources.getColor(R.color.aboutMeTitleTextColor))
        tab_3_line.visibility = View.GONE
        // Tab 1 shows the piece and volume rows; tabs 2 and 3 hide them, and tab 3 also hides the
        // goods-type card. The same view states are repeated in the history restore and must be
        // kept in step.
        ViewUtils.setOnClick(lyTab1, object : Callback {
            override fun call() {
                packingType = 1
                lyPcs.visibility = View.VISIBLE
                lyVol.visibility = View.VISIBLE
                tab_1.setTextColor(resources.getColor(R.color.textBlueDeep))
                tab_1_line.visibility = View.VISIBLE
                tab_2.setTextColor(resources.getColor(R.color.aboutMeTitleTextColor))
                tab_2_line.visibility = View.GONE
                tab_3.setTextColor(resources.getColor(R.color.aboutMeTitleTextColor))
                tab_3_line.visibility = View.GONE
                cdGoodsType.visibility = View.VISIBLE
            }
        })
        ViewUtils.setOnClick(lyTab2, object : Callback {
            override fun call() {
                packingType = 2
                lyPcs.visibility = View.GONE
                lyVol.visibility = View.GONE
                tab_1.setTextColor(resources.getColor(R.color.aboutMeTitleTextColor))

                tab_1_line.visibility = View.GONE
                tab_2.setTextColor(resources.getColor(R.color.textBlueDeep))

                tab_2_line.visibility = View.VISIBLE
                tab_3.setTextColor(resources.getColor(R.color.aboutMeTitleTextColor))
                tab_3_line.visibility = View.GONE
                cdGoodsType.visibility = View.VISIBLE
            }
        })
        ViewUtils.setOnClick(lyTab3, object : Callback {
            override fun call() {
                packingType = 3
                lyPcs.visibility = View.GONE
                lyVol.visibility = View.GONE
                tab_1.setTextColor(resources.getColor(R.color.aboutMeTitleTextColor))
                tab_1_line.visibility = View.GONE
                tab_2.setTextColor(resources.getColor(R.color.aboutMeTitleTextColor))
                tab_2_line.visibility = View.GONE
                tab_3.setTextColor(resources.getColor(R.color.textBlueDeep))
                tab_3_line.visibility = View.VISIBLE
                cdGoodsType.visibility = View.GONE
            }
        })

        //选择目标网点----------------------------------------------------------------------------------------------

        ViewUtils.setOnClick(tvDest, object : Callback {
            override fun call() {
                clearEditFocus()
                // Request 1010. The picker answers with a "type" extra that onActivityResult
                // branches on.
                ARouter.getInstance()
                        .build("/zmrj/DestFbaActivity")
                        .withSerializable("bean", dest)
                        .withLong("productLargeId", productLargeId)
                        .withString("type", "5")
                        .navigation(activity, 1010)
            }
        })

        //选择产品品类
        ViewUtils.setOnClick(tvPro, object : Callback {
            override fun call() {
                clearEditFocus()
                // Request 1005; the answer carries a BnProductType under "data".
                ARouter.getInstance()
                        .build("/zmrj/DialogProductType")
                        .navigation(activity, 1005)
            }
        })


        //采购规格----------------------------------------------------------------------------------------------
        ViewUtils.setOnClick(btSingle, object : Callback {
            override fun call() {
                // A fresh parameter carrying only the current pcsList, so the size dialog can
                // prefill it; the answer returns under 1007.
                var pram = BnProQueryPram()
                pram.pcsList = pcsList
                ARouter.getInstance()
                        .build("/zmrj/DialogSingleSizeQuery")
                        .withSerializable("pram", pram)
                        .navigation(activity, 1007)
            }
        })

        //报价查询
        //-------------------------------------------重要数据必须填报
        ViewUtils.setOnClick(btQuery, object : Callback {
            // Checks run in order, and the first failure shows a toast and stops: agent label
            // non-blank, destId set, pieces an integer of at least 1, weight a number other than
            // exactly 0.0, and volume parseable if given. Pieces and weight are checked whatever
            // packingType is, even though tabs 2 and 3 hide the piece row. Example: pieces "0" or
            // "abc" stop at the pieces toast.
            override fun call() {
                var cang = tvTransCang.text.toString()
                if (cang.trim() == "") {
                    ViewUtils.showToast(getString(R.string.placeDaili))
                    return
                }
                if (destId == null) {
                    ViewUtils.showToast(getString(R.string.placedestfba))
                    return
                }
                var pcs = etPcs.text.toString()
                if (pcs.trim() == "") {
                    ViewUtils.showToast(getString(R.string.putpcs))
                    return
                } else {
                    try {
                        var pcsInt = etPcs.text.toString().trim().toInt()
                        if (pcsInt < 1) {
                            ViewUtils.showToast(getString(R.string.putpcs))
                            return
                        }
                    } catch (e: Exception) {
                        ViewUtils.showToast(getString(R.string.putpcs))
                        return
                    }

                }
                var weig = etWeig.text.toString()
                if (weig.trim() == "") {
                    ViewUtils.showToast(getString(R.string.placeweigh))
                    return
                } else {
                    try {
                        var weigDouble = etWeig.text.toString().trim().toDouble()
                        if (weigDouble == 0.0) {
                            ViewUtils.showToast(getString(R.string.placeweigh))
                            return
                        }
                    } catch (e: Exception) {
                        ViewUtils.showToast(getString(R.string.placeweigh))
                        return
                    }
                }
                //判断体积重
                var vol = etVol.text.toString()
                // Volume is optional. The parsed value is discarded here and only its format is
                // checked; blank becomes a null volcbm in submitQuery.
                if (vol.trim() != "") {
                    try {
                        var volDouble = etVol.text.toString().trim().toDouble()
                    } catch (e: Exception) {
                        ViewUtils.showToast(getString(R.string.placevolcbm))
                        return
                    }

                }
                // submitQuery parses the same fields again and relies on these checks having
                // passed.
                submitQuery()
            }
        })

        //如果显示提示语句----------------------------------------------------------------------------------------------
        viewModel.message.observe(activity, Observer<String?> { value ->
            showDialog(value)
        }
        )

        // Both a null list and an empty list show the zero-results toast.
        viewModel.productQueries.observe(this, Observer<List<BnProductQueryResp>?> { value ->
            if (value != null) {
                productResults.clear()
                productResults.addAll(value)
                if (productResults.size == 0) {
                    ViewUtils.showToast(getString(R.string.query_result_zero))
                }
            } else {
                ViewUtils.showToast(getString(R.string.query_result_zero))
            }
        })

        // Plus and minus step the piece count through adjustPcs.
        imAdd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                adjustPcs("add")
            }
        })
        imJian.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                adjustPcs("jian")
            }
        })
    }

    /**
     * Steps the count by one, with 1 as the floor, and does nothing on blank text. A count of 0 is
     * first raised to 1, so add gives 2 and minus stops at 1. Example: "3" minus gives "2" with
     * the clickable icon; "2" minus gives "1" and disables the minus button with the plain icon.
     */
    @SuppressLint("SetTextI18n")
    fun adjustPcs(type: String) {
        if (etPcs.text.toString().trim() == "") {
            return
        }
        if (etPcs.text.toString().trim().toInt() == 0) {
            etPcs.setText("1")
        }
        if (etPcs.text.toString().trim().toInt() == 1 && type != "add") {
            imJian.isClickable = false
            return
        }
        if (type == "add") {
            etPcs.setText((etPcs.text.toString().trim().toInt() + 1).toString())
        } else {
            etPcs.setText((etPcs.text.toString().trim().toInt() - 1).toString())
        }
        if (etPcs.text.toString().trim().toInt() == 1) {
            imJian.isClickable = false
            imJian.setImageDrawable(resources.getDrawable(R.drawable.icon_jian))
        } else {
            imJian.isClickable = true
            imJian.setImageDrawable(resources.getDrawable(R.drawable.icon_jian_can_click))
        }
    }


    /**
     * Called before opening other screens so no field keeps focus.
     */
    fun clearEditFocus() {
        etWeig.clearFocus()
        etVol.clearFocus()
        etCity.clearFocus()
        etZip.clearFocus()

    }

    //跳转界面返回值----------------------------------------------------------------------------------------------

    override
    /**
     * Each branch acts only on RESULT_OK for its own request code; other results are ignored.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
            // The category goes straight into queryParam, which submitQuery sends unchanged.
            var bean = data?.extras?.getSerializable("data") as BnProductType
            tvPro.text = bean.productLargeName
            queryParam.productLargeId = bean.id
            queryParam.productLargeName = bean.productLargeName

        }
        if (requestCode == 1016 && resultCode == Activity.RESULT_OK) {
            var dataStri = data?.extras?.getString("data")
            // A null parse keeps the old list. The label joins checked names with commas, and
            // dropLast removes the trailing one, so checked A and B give "A,B" and nothing checked
            // gives empty text.
            var goodsTypesNew = JSON.parseArray(dataStri, BnSimpleTableBean::class.java)//目的国货物类型
            if (goodsTypesNew != null) {
                goodsTypes.clear()
                goodsTypes.addAll(goodsTypesNew)
            }
            var goodsTypeText = ""
            for (item in goodsTypes) {
                if (item.check)
                    goodsTypeText += item.fieldName + ","
            }
            goodsTypeText = goodsTypeText.dropLast(1)
            tvGoodsType.text = goodsTypeText
        }

        if (requestCode == 1007 && resultCode == Activity.RESULT_OK) {
            var two = data?.extras?.getSerializable("data") as BnProQueryPram
            var pcs = 0
            var weig = 0.0
            var vol = 0.0

            // Totals over all size lines: pieces = sum of pcs, weight = actual × pcs, volume =
            // length × width × height × pcs / 1000000. Example: one line with pcs 2, 50×40×30 and
            // actual 5 gives 2 pieces, weight "10.0" and volume 0.12, shown as ".12".
            two.pcsList!!.forEach {
                pcs += it.pcs
                weig += it.actual * it.pcs
                vol += (it.length * it.width * it.height * it.pcs) / 1000000.0
            }
            // The watcher is detached so setting the total does not clear the list assigned next,
            // then reattached.
            etPcs.removeTextChangedListener(pcsWatcher)
            etPcs.setText(pcs.toString())
            etWeig.setText(weig.toString())
            etVol.setText(formatNumber(vol))

            pcsList = two.pcsList
            etPcs.addTextChangedListener(pcsWatcher)
        }

        if (requestCode == 1010 && resultCode == Activity.RESULT_OK) {

            //返回值类型
            var type = data?.extras?.getString("type")
            // Each type sets tvDest, destId and the queryParam destination fields. "fba" shows
            // whCode instead of a name, and "desthot" takes its id from hotDestId.
            if (type == "dest") {
                //type是dest类型
                var bean = data?.extras?.getSerializable("data") as BnDestFBADest
                tvDest.text = bean.destName
                destId = bean.id
                queryParam.destCode = bean.destCode
                queryParam.destName = bean.destName
            }
            if (data?.extras?.getString("type") == "fba") {
                //type是fba类型
                var bean = data?.extras?.getSerializable("data") as BnDestFBAFba
                tvDest.text = bean.whCode
                destId = bean.destId
                queryParam.destCode = bean.destCode
                queryParam.destName = bean.destName


            }
            if (data?.extras?.getString("type") == "desthot") {
                //type是desthot类型
                var bean = data?.extras?.getSerializable("data") as BnDestFBADest
                tvDest.text = bean.destName
                destId = bean.hotDestId
                queryParam.destCode = bean.destCode
                queryParam.destName = bean.destName


            }

            if (data?.extras?.getString("type") == "his") {
                //这是历史查询，把历史查询参数显示在页面上
                var two = data?.extras?.getSerializable("data") as BnProQueryPram
                tvDest.text = two.destName
                etPcs.removeTextChangedListener(pcsWatcher)
                etPcs.setText(two.pcs.toString())
                etPcs.addTextChangedListener(pcsWatcher)
                etWeig.setText(two.actual.toString())
                if (two.volcbm == null) {
                    etVol.setText("")
                } else {
                    etVol.setText(two.volcbm.toString())
                }
                destId = two.destId
                // Only the first stored agent id is restored; an empty agentIds keeps the current
                // agent.
                if (two.agentIds.size != 0) {
                    agent.id = two.agentIds[0]
                    agent.agentName = two.agentName
                    agent.agentCode = two.agentCode
                    tvTransCang.text = two.agentName
                }
                tvPro.text = two.productLargeName

                etCity.setText(two.reCity)
                etZip.setText(two.reZip)


                pcsList.clear()
                if (two.pcsList != null)
                    pcsList.addAll(two.pcsList!!)
                goodsTypes.clear()
                goodsTypes.addAll(two.goodsTypeList)
                //------------
                var goodsTypeText = ""
                for (item in goodsTypes) {
                    if (item.check)
                        goodsTypeText += item.fieldName + ","
                }
                goodsTypeText = goodsTypeText.dropLast(1)
                tvGoodsType.text = goodsTypeText

                // Maps the stored packing code back to its tab; an unknown code leaves the current
                // tab as it is.
                when (two.packing) {
                    "WPX" -> {//普货
                        packingType = 1
                        lyPcs.visibility = View.VISIBLE
                        lyVol.visibility = View.VISIBLE
                        tab_1.setTextColor(resources.getColor(R.color.textBlueDeep))

                        tab_1_line.visibility = View.VISIBLE
                        tab_2.setTextColor(resources.getColor(R.color.aboutMeTitleTextColor))
                        tab_2_line.visibility = View.GONE
                        tab_3.setTextColor(resources.getColor(R.color.aboutMeTitleTextColor))

                        tab_3_line.visibility = View.GONE
                        cdGoodsType.visibility = View.VISIBLE
                    }
                    "PAK" -> {//"普货包"
                        packingType = 2
                        lyPcs.visibility = View.GONE
                        lyVol.visibility = View.GONE
                        tab_1.setTextColor(resources.getColor(R.color.aboutMeTitleTextColor))
                        tab_1_line.visibility = View.GONE
                        tab_2.setTextColor(resources.getColor(R.color.textBlueDeep))

                        tab_2_line.visibility = View.VISIBLE
                        tab_3.setTextColor(resources.getColor(R.color.aboutMeTitleTextColor))
                        tab_3_line.visibility = View.GONE
                        cdGoodsType.visibility = View.VISIBLE
                    }
                    "DOC" -> {//"文件"
                        packingType = 3
                        lyPcs.visibility = View.GONE
                        lyVol.visibility = View.GONE
                        tab_1.setTextColor(resources.getColor(R.color.aboutMeTitleTextColor))
                        tab_1_line.visibility = View.GONE
                        tab_2.setTextColor(resources.getColor(R.color.aboutMeTitleTextColor))

                        tab_2_line.visibility = View.GONE
                        tab_3.setTextColor(resources.getColor(R.color.textBlueDeep))

                        tab_3_line.visibility = View.VISIBLE
                        cdGoodsType.visibility = View.GONE
                    }

                }
                // The saved object becomes the live parameter, so its category and other fields
                // are what the next submit starts from.
                queryParam = two

            }
        }
    }

    override
    fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Writes the tag each time the fragment becomes visible, as onResume does below.
        if (hidden == false) {
            CacheManager.getInstance().putInt("cbquerytag", 1)
        }
    }

    override
    fun onResume() {
        super.onResume()
        CacheManager.getInstance().putInt("cbquerytag", 1)
    }


    //提交查询----------------------------------------------------------------------------------------------
    fun submitQuery() {
        // The same goodsTypes instance is attached, check flags included, and stored in history
        // with the query.
        queryParam.goodsTypeList = goodsTypes
        val list = ArrayList<Int>()
        // When no agent is chosen, agentIds, agentName and agentCode keep any earlier values, for
        // example from a restored history entry.
        if (agent.id != null) {
            list.add(agent.id!!)
            queryParam.agentIds = list
            queryParam.agentName = agent.agentName
            queryParam.agentCode = agent.agentCode
        }

        queryParam.destId = destId
        when (packingType) {
            1 -> {
                queryParam.packing = "WPX"
                // For WPX, every size line is expanded into single pieces. Example: a line with
                // pcs 3 becomes three entries with pcs 1 and the same dimensions and weight; lines
                // with pcs below 1 are dropped.
                queryParam.pcs = etPcs.text.toString().trim().toInt()
                //重新组合pcslist，把pcslist按照pcs展开
                val pcsListNew = ArrayList<BnPcs>()
                pcsList.forEach {
                    if (1 <= it.pcs)
                        for (i in 1..it.pcs) {
                            pcsListNew.add(
                                    BnPcs().apply {
                                        pcs = 1
                                        length = it.length
                                        width = it.width
                                        height = it.height
                                        actual = it.actual
                                    }
                            )
                        }
                }

                queryParam.pcsList = pcsListNew

            }
            // PAK and DOC always send one piece and no size lines.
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



        // Parsed without a guard, relying on the btQuery checks.
        queryParam.actual = etWeig.text.toString().trim().toDouble()
        if (etVol.text.toString().trim() != "") {
            queryParam.volcbm = etVol.text.toString().trim().toDouble()
        } else {
            queryParam.volcbm = null
        }
        queryParam.reCity = etCity.text.toString().trim()
        queryParam.reZip = etZip.text.toString().trim()


        //货物类型，
        var goodsTypes1 = ArrayList<String>()
        // Sends the fieldNo of each checked type; if none is checked, goodsTypes is null rather
        // than an empty list.
        for (item in goodsTypes) {
            if (item.check)
                goodsTypes1.add(item.fieldNo)
        }
        if (goodsTypes1.size == 0)
            queryParam.goodsTypes = null
        else
            queryParam.goodsTypes = goodsTypes1

        queryParam.sortType = sortType
        // If several sort types share the fieldNo, the last match sets the name.
        for (item in sortTypes) {
            if (item.fieldNo == sortType)
                queryParam.sortTypeName = item.fieldName
        }

        //取出来原来的
        var listHisJson = CacheManager.getInstance().getString("proqueryhislist5")
        // A parse failure is only logged, and the history then starts empty.
        var listHis = ArrayList<BnProQueryPram>()
        try {
            listHis.addAll(JSON.parseArray(listHisJson, BnProQueryPram::class.java))
        } catch (e: Exception) {
            LogUtil.e("listHisJson_Exception", e.toString())
        }

        // Keeps at most two entries: with two stored, the oldest is dropped before appending, so
        // [A, B] plus C becomes [B, C]. Only one entry is removed per call.
        if (listHis.size > 1)//只保留2条
            listHis.removeAt(0)
        listHis.add(queryParam)
        // History is written before navigating, so the query is saved even if the result screen
        // fails to open.
        CacheManager.getInstance().putString("proqueryhislist5", JSON.toJSONString(listHis))


        //跳转查询结果页面

        ARouter.getInstance().build("/zmrj/QudaoQueryShowActivityTwo")
                .withSerializable("pram", queryParam)
                .navigation()

    }
}
