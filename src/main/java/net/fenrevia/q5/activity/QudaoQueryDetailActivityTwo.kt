/*
 * Shows one channel price-query result passed in through ARouter under the key "bean", with header
 * text views and a fee RecyclerView in its own layout and title. initTitle injects the argument
 * and creates the ViewModel before bindViewModel uses either. bindViewModel resolves the quote
 * mode name from the cached lookup table and builds feeList with a fixed first row. It then
 * requests charge standards and, for non-API quotes, remarks, registers the observers and the
 * detail toggle, and fills the header views last. The remarks observer keeps a copy of the
 * received list in remarks.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import kotlinx.android.synthetic.main.a_qudao_query_detail_two.*
import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterOtherFee
import net.fenrevia.q5.model.resp.BnProDetailRemarkResp
import net.fenrevia.q5.model.resp.BnProductQueryResp
import net.fenrevia.q5.model.resp.BnSimpleTable
import net.fenrevia.q5.model.resp.BnSimpleTableBean
import net.fenrevia.q5.model.resp.ChargeStandard
import net.fenrevia.q5.viewmodel.ChargeRemarkViewModel2

@Route(path="/zmrj/QudaoQueryDetailActivityTwo")
class QudaoQueryDetailActivityTwo : ViewModelActivity<ChargeRemarkViewModel2>(){

    /**
     * Remains a default empty BnProductQueryResp unless ARouter.inject in initTitle finds an extra
     * named "bean".
     */
    @Autowired(name = "bean")
    @JvmField
    var productQueryResp :BnProductQueryResp = BnProductQueryResp()

    private val quoteModes = ArrayList<BnSimpleTableBean>()
    val remarks = ArrayList<BnProDetailRemarkResp>()
    lateinit var adapterOther:AdapterOtherFee
    val feeList = ArrayList<ChargeStandard>()
    /**
     * Tracks the toggle state and assumes lyDetailFee starts out visible.
     */
    var detailVisible = true
    val chargeStandards = ArrayList<ChargeStandard>()
    override fun initTitle(tvTitle: TextView?) {
        ARouter.getInstance().inject(this)
        tvTitle?.let {
            it.text  = getString(R.string.deliver_price_two)
        }
        viewModel  = ViewModelProviders.of(this).get(ChargeRemarkViewModel2::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.a_qudao_query_detail_two
    }

    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    override fun bindViewModel() {
        super.bindViewModel()

        // Parses the cached "simpletab" JSON. clear() before addAll means only the last table
        // named bas_quote_mode is kept.
        var simTables = JSON.parseArray(CacheManager.getInstance().getString("simpletab"), BnSimpleTable::class.java)
        for(i in simTables){
            if(i.tableName == "bas_quote_mode") {
                quoteModes.clear()
                quoteModes.addAll(i.dtls)
            }
        }
        // The last fieldNo match sets quoteModeName. If nothing matches, the incoming value is
        // left unchanged.
        for(j in quoteModes){
            if(j.fieldNo == productQueryResp.quoteMode){
                productQueryResp.quoteModeName = j.fieldName
            }
        }

        adapterOther = AdapterOtherFee(feeList)
        rvFee.layoutManager = LinearLayoutManager(this)
        rvFee.adapter = adapterOther
        val yfstand = ChargeStandard()
        yfstand.ardedName = "运费"
        yfstand.ardedCode = "01"
        yfstand.charge = productQueryResp.chargeYf
        yfstand.chargeCur = productQueryResp.chargeYfCur
        yfstand.chargeStandard = productQueryResp.chargeYfStandard
        yfstand.formula = productQueryResp.formulaYf

        // Inserting at index 0 keeps the row built above first. Other fees and management fees
        // follow in received order.
        feeList.add(0,yfstand)
        feeList.addAll(productQueryResp.otherfeeList)
        feeList.addAll(productQueryResp.manageFeeList)

        viewModel.loadChargeStandards()
        //进行判断，如果不是API，通过报价id换取备注，
        //如果是API，直接获取备注
        if(productQueryResp.quoteMode == "API"){
            tvRemark.text = productQueryResp.remark
        }else{
            if( productQueryResp.quoteId != 0){
                viewModel.loadRemarks(productQueryResp.quoteId)
            }
        }

        viewModel.remarks.observe(this, Observer {
            // Non-empty results replace the stored list, and the first entry's remark is shown. An
            // empty result leaves both the list and the text unchanged.
            if(it.isNotEmpty()){
                remarks.clear()
                remarks.addAll(it)
                tvRemark.text = remarks[0].remark
            }
        })

        viewModel.chargeStandards.observe(this, Observer {
            chargeStandards.clear()
            chargeStandards.addAll(it)

            // Nested scan: each fee row whose ardedCode equals a standard's code takes that
            // standard's ardedName, and later duplicates overwrite earlier ones.
            for(i in chargeStandards){
                for(j in feeList){
                    if(j.ardedCode == i.ardedCode){
                        j.ardedName = i.ardedName
                    }
                }
            }
            // Names change in place without list edits, so the whole adapter is refreshed.
            adapterOther.notifyDataSetChanged()
        })

        ViewUtils.setOnClick(lyDetailShow,object : Callback{
            override fun call() {
                // Each click flips the flag and switches lyDetailFee between VISIBLE and GONE.
                detailVisible = !detailVisible
                if(detailVisible){
                    lyDetailFee.visibility = View.VISIBLE
                }else{
                    lyDetailFee.visibility = View.GONE
                }
            }
        })

        tvDetailNo.text = productQueryResp.channelCode
        itemDesc.text = productQueryResp.channelName
        tvSite.text = productQueryResp.deliveryAgentName
        tvSiteNo.text = productQueryResp.deliveryAgentCode
        tvDest.text = productQueryResp.destName
        tvDestNo.text = productQueryResp.destNo
        // Writes the bean's remark again after the API branch above set the same value. A remark
        // delivered later by the observer replaces it.
        tvRemark.text = productQueryResp.remark
        tvMode.text = productQueryResp.quoteModeName
        tvAPIqudao.text = productQueryResp.channelQuoteName
        // String concatenation, so a weig of "2.5" shows as "2.5KG".
        tvWeig.text = productQueryResp.weig+"KG"
        // Kotlin string plus renders a null total as "¥null".
        tvYuFee.text = "¥"+productQueryResp.totalChargeStandard
    }
}
