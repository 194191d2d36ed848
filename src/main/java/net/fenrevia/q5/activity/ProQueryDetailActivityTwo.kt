/*
 * Shows the details of one queried product: its route, weight, total charge, a fee table and
 * tabbed remarks, and can copy a text summary to the clipboard. initTitle injects the product
 * through ARouter and creates the view model, and bindViewModel reads both, so initTitle must have
 * run first. bindViewModel builds the fee rows from the product, asks the view model for charge
 * standards and remarks, and observes both results. When they arrive, fee names are matched by
 * code and remark type codes are turned into names from a cached table list. Tapping a remark tab
 * selects it and shows its text.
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
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.activity_pro_query_detail_two.*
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

@Route(path = "/zmrj/ProQueryDetailActivityTwo")
class ProQueryDetailActivityTwo : ViewModelActivity<ChargeRemarkViewModel>() {

    /**
     * ARouter fills this from the "bean" extra, replacing the default instance.
     */
    @JvmField
    @Autowired(name = "bean")
    var product: BnProductQueryResp = BnProductQueryResp()
    /**
     * Used only to look up fee display names by ardedCode.
     */
    val standardList: ArrayList<ChargeStandard> = arrayListOf()
    /**
     * This same list backs adapterOther, so it is changed in place and the adapter is then
     * notified.
     */
    val feeList: ArrayList<ChargeStandard> = arrayListOf()
    /**
     * Backing list of AdapterRemarkType; a tap sets click true on the tapped entry and false on
     * every other.
     */
    val remarkList: ArrayList<BnProDetailRemarkResp> = arrayListOf()
    /**
     * Starts true, so the first tap on lyDetailShow hides the fee panel.
     */
    var detailExpanded = true
    /**
     * Code-to-name pairs taken from the cached table named "base_product_remark_type".
     */
    val remarkTypeList = arrayListOf<BnSimpleTableBean>()

    lateinit var adapterOther: AdapterOtherFee
    /**
     * The remarks observer notifies this adapter, so it must be assigned before the first remarks
     * value arrives.
     */
    lateinit var adapter: AdapterRemarkType
    override fun initTitle(tvTitle: TextView?) {
        // This must run before bindViewModel reads product.
        ARouter.getInstance().inject(this)
        tvTitle?.text = getString(R.string.title_pro_query_detail)
        viewModel = ViewModelProviders.of(this).get(ChargeRemarkViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pro_query_detail_two
    }

    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    override fun bindViewModel() {
        super.bindViewModel()

        val tempories = JSON.parseArray(
            CacheManager.getInstance().getString("simpletab"),
            BnSimpleTable::class.java
        )
        // Each matching table clears the list first, so the last match decides its contents.
        for (simple in tempories) {
            if (simple.tableName == "base_product_remark_type") {
                remarkTypeList.apply {
                    clear()
                    addAll(simple.dtls)
                }
            }
        }



        adapterOther = AdapterOtherFee(feeList)
        rvFee.layoutManager = LinearLayoutManager(this)
        rvFee.adapter = adapterOther

        //头部运费
        val yfFee = ChargeStandard()
        yfFee.ardedName = "运费"
        yfFee.ardedCode = "01"
        yfFee.charge = product.chargeYf
        yfFee.chargeCur = product.chargeYfCur
        yfFee.chargeStandard = product.chargeYfStandard
        yfFee.formula = product.formulaYf

        // Freight is put at index 0, then other fees, then management fees; for example, two other
        // fees and one management fee give four rows.
        feeList.add(0, yfFee)
        feeList.addAll(product.otherfeeList)
        feeList.addAll(product.manageFeeList)

        // The loaded results come back through the LiveData observed below, not as return values.
        viewModel.loadChargeStandards()

        //有报价单时按报价单加载备注，否则按产品加载
        if (product.quoteId != 0) {
            viewModel.loadGuestRemarks(product.quoteId)
        } else {
            viewModel.loadProductRemarks(product.productId)
        }




        viewModel.apply {

            remarks.observe(this@ProQueryDetailActivityTwo, object :
                Observer<List<BnProDetailRemarkResp>> {

                // A non-empty list replaces the remarks, and an empty one hides the remark card
                // instead.
                override fun onChanged(it: List<BnProDetailRemarkResp>?) {
                    if (it!!.isNotEmpty()) {
                        remarkList.clear()
                        remarkList.addAll(it)
                        //备注类型编码转为类型名称
                        for (remark in remarkList) {
                            // The last matching type sets the name; with no match,
                            // quoteRemarkTypeName keeps its previous value.
                            for (remarkType in remarkTypeList) {
                                if (remark.quoteRemarkType == remarkType.fieldNo) {
                                    remark.quoteRemarkTypeName = remarkType.fieldName
                                }
                            }
                        }
                        // The first tab is preselected and its text shown.
                        remarkList[0].click = true
                        tvRemark.text = remarkList[0].remark
                        adapter.notifyDataSetChanged()
                    } else {
                        cdRemark.visibility = View.GONE
                    }
                }
            })

            chargeStandards.observe(this@ProQueryDetailActivityTwo, object :
                Observer<List<ChargeStandard>> {
                // Any fee whose code matches a standard takes that standard's name; for example,
                // the freight row with code "01" gets the name of the standard coded "01". Fees
                // with no match keep their names.
                override fun onChanged(it: List<ChargeStandard>?) {
                    standardList.clear()
                    standardList.addAll(it!!)
                    for (standard in standardList) {
                        for (fee in feeList) {
                            if (fee.ardedCode == standard.ardedCode) fee.ardedName = standard.ardedName
                        }
                    }
                    adapterOther.notifyDataSetChanged()
                }
            })
        }

        ViewUtils.setOnClick(lyDetailShow, object : Callback {
            override fun call() {
                detailExpanded = !detailExpanded
                // The panel's visibility follows the flag after each flip.
                if (detailExpanded) {
                    lyDetailFee.visibility = View.VISIBLE
                } else {
                    lyDetailFee.visibility = View.GONE
                }
            }
        })

        adapter = AdapterRemarkType(remarkList, object : ItemActionListener {
            override fun onItemAction(type: String, position: Int) {
                // Only action type "1" (tab selection) is handled; other types are ignored.
                when (type) {
                    "1" -> {
                        for (i in 0 until remarkList.size) {
                            // Only the tapped position ends up with click true.
                            remarkList[i].click = position == i
                        }
                        adapter.notifyDataSetChanged()
                        tvRemark.text = remarkList[position].remark
                    }
                }
            }
        })

        // The remark tabs scroll horizontally.
        rvRemark.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rvRemark.adapter = adapter

        // The same default image is shown while loading and when loading fails.
        Glide.with(this)
            .load(product.productCategoryImageUrl)
            .placeholder(R.mipmap.default_ship)
            .error(R.mipmap.default_ship)
            .into(imgLogo)

        tvDetailNo.text = product.productCode
        itemDesc.text = product.productName

        tvSite.text = product.transCangName
        tvSiteNo.text = product.transCangNo
        tvDest.text = product.destName
        tvDestNo.text = product.destNo
        tvType1.text = product.productLargeName
        tvType2.text = product.productCategoryName
        // An empty agent value shows fallback text instead of a blank time field.
        if (product.agent == "") {
            tvDate.text = "未设置时效"
        } else {
            tvDate.text = product.agent
        }

        // Weight gets a "KG" suffix and the total charge a "¥" prefix.
        tvWeig.text = product.weig.toString() + "KG"
        tvYuFee.text = "¥" + product.totalChargeStandard

        ViewUtils.setOnClick(imJob, object : Callback {
            override fun call() {
                // Seven %s slots take seven arguments in order: label, name, the formatted weight,
                // the formatted price, the other-fee label, the other-fee sum, and the formatted
                // time, with lines split by \r\n.
                val content = String.format(
                    "%s:%s \r\n%s \r\n总金额:%s\r\n%s%s\r\n%s",
                    getString(R.string.hb_ship),
                    product.productName,
                    String.format(getString(R.string.product_q_p_item_weig), product.weig),
                    String.format(getString(R.string.product_q_p_item_price), "¥" + product.totalChargeStandard),
                    getString(R.string.hb_other_fee), product.otherFeeUnitSum,

                    String.format(getString(R.string.product_q_p_item_time), product.agent.toString())
                )

                val cmb =
                    getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clipData =
                    ClipData.newPlainText("simple text", content)
                // This replaces the current primary clip, then the toast confirms the copy.
                cmb.setPrimaryClip(clipData)
                ViewUtils.showToast("已复制到剪贴板")
            }
        })
    }
}
