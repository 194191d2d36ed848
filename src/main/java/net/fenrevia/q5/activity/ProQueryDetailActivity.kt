/*
 * Shows one product-query result passed in under the "bean" extra: route data, weight, total
 * price, a fee breakdown and selectable remarks. initTitle injects queryResp and creates
 * viewModel, and bindViewModel reads both, so they must already be set when it runs. bindViewModel
 * builds feeList locally, asks the view model for charge standards and remarks, and lets the two
 * LiveData observers relabel fee rows and remarks when results arrive. Remark tabs swap the text
 * in tvRemark, a header click folds the fee detail, and imJob copies a text summary to the
 * clipboard.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.activity_pro_detail.*
import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterOtherFee
import net.fenrevia.q5.adapter.AdapterRemarkType
import net.fenrevia.q5.adapter.ItemActionListener
import net.fenrevia.q5.model.resp.BnProDetailRemarkResp
import net.fenrevia.q5.model.resp.BnProductQueryResp
import net.fenrevia.q5.model.resp.BnSimpleTable
import net.fenrevia.q5.model.resp.BnSimpleTableBean
import net.fenrevia.q5.model.resp.ChargeStandard
import net.fenrevia.q5.viewmodel.ChargeRemarkViewModel

@Route(path = "/zmrj/ProQueryDetailActivity")
class ProQueryDetailActivity : ViewModelActivity<ChargeRemarkViewModel>() {

    /**
     * Replaced by ARouter injection from the intent extra "bean"; the default instance holds only
     * until inject runs.
     */
    @Autowired(name = "bean")
    @JvmField
    var queryResp = BnProductQueryResp()

    lateinit var adapterOther: AdapterOtherFee
    lateinit var adapter: AdapterRemarkType

    /**
     * Holds the latest charge standards from the view model; used only to rename fee rows by code.
     */
    val chargeStandardList = ArrayList<ChargeStandard>()
    val feeList = ArrayList<ChargeStandard>()
    val remarkList = ArrayList<BnProDetailRemarkResp>()
    /**
     * Toggled by the lyDetailShow click; true means lyDetailFee is visible.
     */
    var detailExpanded = true
    /**
     * Entries of the "base_product_remark_type" table, matched on fieldNo to give each remark its
     * quoteRemarkTypeName.
     */
    val remarkTypeDict = ArrayList<BnSimpleTableBean>()

    override fun getLayoutId() = R.layout.activity_pro_detail

    override fun initTitle(title: TextView?) {
        if (title != null) {
            title.text = getString(R.string.title_free_express)
        }
        // Fills queryResp from the intent before bindViewModel reads it.
        ARouter.getInstance().inject(this)
        viewModel = this.let { ViewModelProviders.of(it).get(ChargeRemarkViewModel::class.java) }
    }

    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    override fun bindViewModel() {
        super.bindViewModel()

        // The cached "simpletab" JSON is parsed into tables; if several tables share the wanted
        // name, each clear() makes the last one win.
        val dictJson = CacheManager.getInstance().getString("simpletab")
        val dicts = JSON.parseArray(dictJson, BnSimpleTable::class.java)
        for (dict in dicts) {
            if (dict.tableName == "base_product_remark_type") {
                remarkTypeDict.clear()
                remarkTypeDict.addAll(dict.dtls)
            }
        }

        adapterOther = AdapterOtherFee(feeList)
        rvFee.layoutManager = LinearLayoutManager(this)
        rvFee.adapter = adapterOther
        // 运费
        val cs = ChargeStandard()
        cs.ardedName = "运费"
        cs.ardedCode = "01"
        cs.charge = queryResp.chargeYf
        cs.chargeCur = queryResp.chargeYfCur
        cs.chargeStandard = queryResp.chargeYfStandard
        cs.formula = queryResp.formulaYf
        // The list is empty here, so the base fee row comes first, followed by other fees and then
        // manage fees in that order.
        feeList.add(0, cs)
        feeList.addAll(queryResp.otherfeeList)
        feeList.addAll(queryResp.manageFeeList)

        viewModel.loadChargeStandards()
        // A nonzero quoteId loads remarks for that quote; zero falls back to the product's own
        // remarks by productId.
        if (queryResp.quoteId != 0) {
            viewModel.loadGuestRemarks(queryResp.quoteId)

        } else {
            viewModel.loadProductRemarks(queryResp.productId)
        }

        viewModel.remarks.observe(this, Observer {
            if (it.isNotEmpty()) {
                remarkList.clear()
                remarkList.addAll(it)
                // The first remark starts selected and its text is shown, so the tab highlight and
                // tvRemark agree on arrival.
                remarkList[0].click = true
                for (remark in remarkList) {
                    for (item in remarkTypeDict) {
                        // A remark whose type has no dictionary match keeps its previous
                        // quoteRemarkTypeName.
                        if (remark.quoteRemarkType == item.fieldNo) {
                            remark.quoteRemarkTypeName = item.fieldName
                        }
                    }
                }
                tvRemark.text = remarkList[0].remark
                adapter.notifyDataSetChanged()
            } else {
                // With no remarks the whole remark card is hidden rather than left empty.
                cdRemark.visibility = View.GONE
            }
        })

        viewModel.chargeStandards.observe(this, Observer {
            chargeStandardList.clear()
            chargeStandardList.addAll(it)
            for (cs2 in chargeStandardList) {
                for (im in feeList) {
                    // Rows are matched by ardedCode, so a standard with code "01" also overwrites
                    // the name given to the base fee row above.
                    if (im.ardedCode == cs2.ardedCode) {
                        im.ardedName = cs2.ardedName
                    }
                }
            }
            adapterOther.notifyDataSetChanged()
        })

        ViewUtils.setOnClick(lyDetailShow, object : Callback {
            override fun call() {
                detailExpanded = !detailExpanded
                if (detailExpanded) {
                    lyDetailFee.visibility = View.VISIBLE
                } else {
                    lyDetailFee.visibility = View.GONE
                }
            }
        })

        adapter = AdapterRemarkType(remarkList, object : ItemActionListener {
            override fun onItemAction(type: String, index: Int) {
                // Only action type "1" (tab tap) is handled; other types do nothing.
                when (type) {
                    "1" -> {
                        for (i in remarkList.indices) {
                            // Exactly one remark ends up flagged: the tapped index, e.g. tapping
                            // index 2 of 3 clears 0 and 1.
                            remarkList[i].click = index == i
                        }
                        adapter.notifyDataSetChanged()
                        tvRemark.text = remarkList[index].remark
                    }
                }

            }

        })
        rvRemark.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvRemark.adapter = adapter

        Glide.with(this).load(queryResp.productCategoryImageUrl).placeholder(R.mipmap.default_logo).error(R.mipmap.default_logo).into(imgLogo)

        tvDetailNo.text = queryResp.productCode
        itemDesc.text = queryResp.productName
        tvSite.text = queryResp.transCangName
        tvSiteNo.text = queryResp.transCangNo
        tvDest.text = queryResp.destName
        tvDestNo.text = queryResp.destNo
        tvType1.text = queryResp.productLargeName
        tvType2.text = queryResp.productCategoryName
        // An empty agent shows a fixed placeholder instead of a blank; the copied summary still
        // uses the raw agent value.
        if (queryResp.agent == "") {
            tvDate.text = "未设置时效"
        } else {
            tvDate.text = queryResp.agent
        }
        tvWeig.text = queryResp.weig + "KG"
        tvYuFee.text = "¥" + queryResp.totalChargeStandard
        ViewUtils.setOnClick(imJob, object : Callback {

            override fun call() {
                // Summary lines are joined with "\r\n"; format strings fill in weight, price and
                // time.
                val sb = StringBuilder()
                sb.append(getString(R.string.Product)).append(":").append(queryResp.productName).append(" ")
                    .append("\r\n")
                    .append(getString(R.string.product_q_p_item_weig).format(queryResp.weig)).append(" ").append("\r\n")
                    .append("总金额:").append(getString(R.string.product_q_p_item_price).format("¥" + queryResp.totalChargeStandard))
                    .append("\r\n")
                    .append(getString(R.string.Tips_Pro_WinmeaInt3)).append(queryResp.otherFeeUnitSum).append("\r\n")
                    .append(getString(R.string.product_q_p_item_time).format(queryResp.agent.toString()))
                val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // 将文本内容放到系统剪贴板里。
                val cd = ClipData.newPlainText("simple text", sb.toString())
                // Replaces whatever the clipboard held before.
                cm.setPrimaryClip(cd)
                ViewUtils.showToast("已复制到剪贴板")
            }
        })

    }


}
