/*
 * Shows the details of one product query result that arrives through the route's "bean" extra,
 * along with its list of fees. initTitle injects that extra into productQuery and creates the view
 * model. bindViewModel reads productQuery, so it depends on that injection having run first.
 * bindViewModel builds displayFees from a freight row taken from the query, followed by the
 * query's other fees. When the view model publishes charge standards, matching rows take the
 * standard's name and the list refreshes, while lyDetailShow toggles the fee detail section.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import kotlinx.android.synthetic.main.activity_api_query_detail.*
import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterOtherFee
import net.fenrevia.q5.model.resp.BnProductQueryResp
import net.fenrevia.q5.model.resp.ChargeStandard
import net.fenrevia.q5.viewmodel.ChargeRemarkViewModel2

@Route(path = "/zmrj/APIQueryDetailActivity")
class APIQueryDetailActivity : ViewModelActivity<ChargeRemarkViewModel2>() {

    /**
     * Filled from the intent extra "bean" by the ARouter injector; the empty default instance
     * stays in place until then.
     */
    @Autowired(name = "bean")
    @JvmField
    var productQuery: BnProductQueryResp = BnProductQueryResp();

    lateinit var adapterOther: AdapterOtherFee;
    val standardFees = ArrayList<ChargeStandard>();
    /**
     * The adapter holds this same list, so edits here show up only after notifyDataSetChanged.
     */
    val displayFees = ArrayList<ChargeStandard>();

    override fun getLayoutId() = R.layout.activity_api_query_detail;

     override fun initTitle(tvTitle: TextView?) {
        // Must run before bindViewModel reads productQuery, or the views show the empty default's
        // values.
        ARouter.getInstance().inject(this);
        tvTitle?.text = getString(R.string.automate_resp)
        viewModel = ViewModelProviders.of(this).get(ChargeRemarkViewModel2::class.java);
    }

    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    override fun bindViewModel() {
        super.bindViewModel()
        adapterOther = AdapterOtherFee(displayFees);
        rvFee.layoutManager = LinearLayoutManager(this);
        rvFee.adapter = adapterOther;
        val chargeStandard = ChargeStandard();
        chargeStandard.ardedName = "运费";
        chargeStandard.ardedCode = "01";
        chargeStandard.charge = productQuery.chargeYf;
        chargeStandard.chargeCur = productQuery.chargeYfCur;
        chargeStandard.chargeStandard = productQuery.chargeYfStandard;
        chargeStandard.formula = productQuery.formulaYf;
        // Index 0 keeps the freight row ahead of the other fees.
        displayFees.add(0, chargeStandard);
        displayFees.addAll(productQuery.otherfeeList);
        viewModel.loadChargeStandards();
        // Each emission rewrites names in place; a fee whose code has no match keeps its own name,
        // and if several standards share a code the last one wins.
        viewModel.chargeStandards.observe(this) {
            standardFees.clear();
            standardFees.addAll(it);
            // Take the fee names from the loaded standards, matched by code
            for(standard in standardFees){
                for(fee in displayFees){
                    if (fee.ardedCode == standard.ardedCode) {
                        fee.ardedName = standard.ardedName;
                    }
                }
            }
            // Needed because names change inside existing items without the adapter being told
            // which ones.
            adapterOther.notifyDataSetChanged();
        };
        ViewUtils.setOnClick(lyDetailShow) {
            // The flag starts true, so the first click sets it false and hides lyDetailFee.
            detailFeeShow = !detailFeeShow
            if(detailFeeShow)lyDetailFee.visibility = View.VISIBLE else lyDetailFee.visibility = View.GONE
        }
        tvDetailNo.text = productQuery.channelCode;
        itemDesc.text = productQuery.channelName;
        tvSite.text = productQuery.authorName;
        tvDest.text = productQuery.destName;
        tvDestNo.text = productQuery.destNo;
        tvRemark.text = productQuery.remark;
        tvWeig.text = "${productQuery.weig}KG";
        tvYuFee.text = "¥${productQuery.totalChargeStandard}";
    }

    /**
     * Initialized at construction even though it is declared after bindViewModel, so the click
     * handler always sees a value.
     */
    var detailFeeShow = true;
}
