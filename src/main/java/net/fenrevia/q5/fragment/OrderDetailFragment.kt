/*
 * Shows the full detail of one order in a fragment that shares its view model with the host
 * OrderDetailActivity. initData asks the view model to load the order for bbn.id, fills five
 * code-to-name lookup lists from a cached JSON string, wires section toggles and copy-to-clipboard
 * buttons, then observes orderDetail. Each value the view model posts replaces detail and triggers
 * showOrderDetail, which writes every field into the layout and turns stored codes into names
 * through those lists. updateOrder switches to another order and relies on that same observer, so
 * initData must have run first.
 */
package net.fenrevia.q5.fragment

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.fastjson.JSON
import java.text.SimpleDateFormat
import net.fenrevia.libroot.base.BaseActivity
import net.fenrevia.libroot.base.ViewModelFragment
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.activity.OrderDetailActivity
import net.fenrevia.q5.model.resp.BnOrderDetail
import net.fenrevia.q5.model.resp.BnOrderRespBean
import net.fenrevia.q5.model.resp.BnSimpleTable
import net.fenrevia.q5.model.resp.BnSimpleTableBean
import net.fenrevia.q5.viewmodel.OrderDetailViewModel

/**
 * bbn is the order row this screen was opened for; its id drives loading, and its problem flags
 * decide whether the second status badge is shown.
 */
class OrderDetailFragment(private var bbn: BnOrderRespBean = BnOrderRespBean()) : ViewModelFragment<OrderDetailViewModel>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_order_detail2
    }

    /**
     * Re-reads activity on each access, so it is valid only while the fragment is attached; the
     * copy handlers use it to reach the clipboard service.
     */
    private val hostActivity: BaseActivity
        get() = activity

    /**
     * Visibility flags for the three collapsible sections; all start true because the sections are
     * shown at first, so the first tap on each toggle hides its section.
     */
    var queryDetailVisible = true
    var reVisible = true
    var sendVisible = true




    override fun initViews() {

       // Scoping the view model to the host activity rather than the fragment lets the activity
       // and this fragment share one instance and its loaded data; the cast throws
       // ClassCastException if the fragment is hosted by any other activity.
       viewModel = ViewModelProviders.of(activity as OrderDetailActivity)[(OrderDetailViewModel::class.java)]

    }


    /**
     * Code-to-name tables filled in initData from the cache and read only by showOrderDetail; each
     * entry maps a fieldNo code to its display fieldName.
     */
    private val packingList = arrayListOf<BnSimpleTableBean>()
    private val goodsTypeList = arrayListOf<BnSimpleTableBean>()
    private val customsTypeList = arrayListOf<BnSimpleTableBean>()
    private val ccPaymentList = arrayListOf<BnSimpleTableBean>()
    private val deliveryTermList = arrayListOf<BnSimpleTableBean>()
    /**
     * Latest order detail from the view model; until the first result arrives it is an empty
     * default, which is what the copy buttons would read.
     */
    var detail = BnOrderDetail()

    @SuppressLint("SetTextI18n")
    override fun initData() {
        super.initData()
        // The load is requested before the observer is registered; LiveData hands the observer its
        // current value once the lifecycle is active, so a result that is already set is still
        // shown.
        viewModel.loadOrderDetail(bbn.id)


        // Parses the cached lookup tables, stored as one JSON array under the key "simpletab",
        // into BnSimpleTable objects, each with a tableName and its dtls entries.
        val simpleTableBns = JSON.parseArray(CacheManager.getInstance().getString("simpletab"),BnSimpleTable::class.java)
        // Each list is cleared before it is filled, so if the same tableName appears twice the
        // later entry replaces the earlier one rather than being appended; tables with other names
        // are ignored.
        simpleTableBns.forEach{
            if(it.tableName =="bas_packing" ){
                packingList.clear()
                packingList.addAll(it.dtls)
            }
            if(it.tableName =="bas_goods_type" ){
                goodsTypeList.clear()
                goodsTypeList.addAll(it.dtls)
            }
            if(it.tableName =="bas_customs_type" ){
                customsTypeList.clear()
                customsTypeList.addAll(it.dtls)
            }
            if(it.tableName =="bas_cc_payment" ){
                ccPaymentList.clear()
                ccPaymentList.addAll(it.dtls)
            }
            if(it.tableName =="bas_delivery_terms" ){
                deliveryTermList.clear()
                deliveryTermList.addAll(it.dtls)
            }
        }



        // Tapping tvShow1 flips queryDetailVisible and shows or hides three containers together,
        // so the flag and all three views stay in step.
        ViewUtils.setOnClick(requireView().findViewById(R.id.tvShow1),object : Callback {
            override fun call() {
              queryDetailVisible =!queryDetailVisible
                if(queryDetailVisible){
                    requireView().findViewById<FrameLayout>(R.id.lyqueryDetail).visibility =  View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.lyProduct).visibility= View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.lyProductInfo).visibility=View.VISIBLE
                }
                else{
                    requireView().findViewById<FrameLayout>(R.id.lyqueryDetail).visibility =  View.GONE
                    requireView().findViewById<LinearLayout>(R.id.lyProduct).visibility= View.GONE
                    requireView().findViewById<LinearLayout>(R.id.lyProductInfo).visibility= View.GONE
                }

            }
        })

        // Same toggle for the receiver section only, tracked by reVisible.
        ViewUtils.setOnClick(requireView().findViewById(R.id.tvShow2),object : Callback {
            override fun call() {
                reVisible =!reVisible
                if(reVisible){
                    requireView().findViewById<LinearLayout>(R.id.lyRe).visibility =  View.VISIBLE
                }
                else{
                    requireView().findViewById<LinearLayout>(R.id.lyRe).visibility =  View.GONE
                }

            }
        })

        // Same toggle for the sender section only, tracked by sendVisible.
        ViewUtils.setOnClick(requireView().findViewById(R.id.tvShow3),object : Callback {
            override fun call() {
                sendVisible =!sendVisible
                if(sendVisible){
                    requireView().findViewById<LinearLayout>(R.id.lySend).visibility =  View.VISIBLE
                }
                else{
                    requireView().findViewById<LinearLayout>(R.id.lySend).visibility =  View.GONE
                }

            }
        })
        // The five copy buttons share one pattern: read a field from the current detail, put it on
        // the system clipboard as plain text with the label "simple text", and show a confirmation
        // toast. They read detail at tap time, so they always copy the most recently loaded order.
        ViewUtils.setOnClick(requireView().findViewById(R.id.imJob),object : Callback {
            override fun call() {
                //you need to have a reference to the host Activity
                val s: String = detail.jobno
                val clipboard = hostActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("simple text", s)
                clipboard.setPrimaryClip(clip)
                ViewUtils.showToast("已复制到剪贴板")
            }
        })

        ViewUtils.setOnClick(requireView().findViewById(R.id.imCan),object : Callback {
            override fun call() {
                //you need to have a reference to the host Activity
                val s: String = detail.referenceno
                val clipboard = hostActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("simple text", s)
                clipboard.setPrimaryClip(clip)
                ViewUtils.showToast("已复制到剪贴板")
            }
        })
        ViewUtils.setOnClick(requireView().findViewById(R.id.imTrans),object : Callback {
            override fun call() {
                //you need to have a reference to the host Activity
                val s: String = detail.refno
                val clipboard = hostActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("simple text", s)
                clipboard.setPrimaryClip(clip)
                ViewUtils.showToast("已复制到剪贴板")
            }
        })
        ViewUtils.setOnClick(requireView().findViewById(R.id.imReAddr),object : Callback {
            override fun call() {
                //you need to have a reference to the host Activity
                val s: String = detail.reAddr
                val clipboard = hostActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("simple text", s)
                clipboard.setPrimaryClip(clip)
                ViewUtils.showToast("已复制到剪贴板")
            }
        })
        ViewUtils.setOnClick(requireView().findViewById(R.id.imSendAddr),object : Callback {
            override fun call() {
                //you need to have a reference to the host Activity
                val s: String = detail.sdAddr
                val clipboard = hostActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("simple text", s)
                clipboard.setPrimaryClip(clip)
                ViewUtils.showToast("已复制到剪贴板")
            }
        })

        // Every posted order detail replaces detail and repaints the whole screen; the observer is
        // bound to the fragment's lifecycle, so no updates arrive after it is destroyed.
        viewModel.orderDetail.observe(this, object : Observer<BnOrderDetail>{
            override fun onChanged(bn: BnOrderDetail) {
                detail = bn
                showOrderDetail()
            }
        } )

    }

    /**
     * Swaps in another order row and requests its detail; the screen is redrawn only when the
     * observer set up in initData receives the result.
     */
    fun updateOrder(bn: BnOrderRespBean){
        this.bbn = bn
        viewModel.loadOrderDetail(bn.id)
    }

    /**
     * Writes every field of detail into the layout; it calls requireView(), so it must run only
     * while the fragment's view exists.
     */
    fun showOrderDetail(){
        // Each known state sets a fixed status label. States after pickup (DAED, OKED, PUED, RTED,
        // CANCELED) show the pu* actual figures, while TOPR and TOPU show the pred* forecast
        // figures. For example, puPcs 3, puWeig 12.5 and puVolcbm 0.2 become "3", "12.5" and
        // "0.2", each followed by its unit and joined by slashes. Any other state leaves tvStatus,
        // tvWeig and tvGoodsInfo holding their previous text.
        when(detail.orderState){
            "DAED"->{
                requireView().findViewById<TextView>(R.id.tvStatus).text="已出货"
               requireView().findViewById<TextView>(R.id.tvWeig).text=detail.puActual.toString()+"KG"
            requireView().findViewById<TextView>(R.id.tvGoodsInfo).text=detail.puPcs.toString()+"件/"+detail.puWeig.toString()+"kG/"+
                        detail.puVolcbm.toString()+"CBM"
            }
            "OKED"->{
                requireView().findViewById<TextView>(R.id.tvStatus).text="已签收"
                requireView().findViewById<TextView>(R.id.tvWeig).text=detail.puActual.toString()+"KG"
                requireView().findViewById<TextView>(R.id.tvGoodsInfo).text=detail.puPcs.toString()+"件/"+detail.puWeig.toString()+"kG/"+
                        detail.puVolcbm.toString()+"CBM"
            }
            "PUED"->{
                requireView().findViewById<TextView>(R.id.tvStatus).text="已收货"
                requireView().findViewById<TextView>(R.id.tvWeig).text=detail.puActual.toString()+"KG"
                requireView().findViewById<TextView>(R.id.tvGoodsInfo).text=detail.puPcs.toString()+"件/"+detail.puWeig.toString()+"kG/"+
                        detail.puVolcbm.toString()+"CBM"
            }
            "RTED"->{
                requireView().findViewById<TextView>(R.id.tvStatus).text="已退件"
                requireView().findViewById<TextView>(R.id.tvWeig).text=detail.puActual.toString()+"KG"
                requireView().findViewById<TextView>(R.id.tvGoodsInfo).text=detail.puPcs.toString()+"件/"+detail.puWeig.toString()+"kG/"+
                        detail.puVolcbm.toString()+"CBM"
            }
            "TOPR"->{
                requireView().findViewById<TextView>(R.id.tvStatus).text="待预报"
                requireView().findViewById<TextView>(R.id.tvWeig).text=detail.predActual.toString()+"KG"
                requireView().findViewById<TextView>(R.id.tvGoodsInfo).text=detail.predPcs.toString()+"件/"+detail.predWeig.toString()+"KG/"+detail.predVolcbm.toString()+"CBM"
            }
            "TOPU"->{
                requireView().findViewById<TextView>(R.id.tvStatus).text="待收货"
                requireView().findViewById<TextView>(R.id.tvWeig).text=detail.predActual.toString()+"KG"
                requireView().findViewById<TextView>(R.id.tvGoodsInfo).text=detail.predPcs.toString()+"件/"+detail.predWeig.toString()+"KG/"+detail.predVolcbm.toString()+"CBM"
            }
            "CANCELED"->{
                requireView().findViewById<TextView>(R.id.tvStatus).text="已取消"
                requireView().findViewById<TextView>(R.id.tvWeig).text=detail.puActual.toString()+"KG"
                requireView().findViewById<TextView>(R.id.tvGoodsInfo).text=detail.puPcs.toString()+"件/"+detail.puWeig.toString()+"kG/"+detail.puVolcbm.toString()+"CBM"
            }

        }

        // Visibility comes from the list row bbn, but the text comes from detail. If both detail
        // flags are true, the second assignment wins; if neither is true, the badge is visible
        // with whatever text it had before.
        if(bbn.problem ||bbn.problemAfter){
            requireView().findViewById<TextView>(R.id.tvStatus2).visibility=View.VISIBLE
            if(detail.problem )
                requireView().findViewById<TextView>(R.id.tvStatus2).text ="港前"
            if(detail.problemAfter )
                requireView().findViewById<TextView>(R.id.tvStatus2).text="港后"

        }else{
            requireView().findViewById<TextView>(R.id.tvStatus2).visibility=View.GONE
        }
       requireView().findViewById<TextView>(R.id.itemNo).text=detail.jobno
       requireView().findViewById<TextView>(R.id.tvTransCang).text=detail.withStatName
        // Code and name are joined as "code/name"; the same pair is written again for the receiver
        // country below.
        requireView().findViewById<TextView>(R.id.tvDest).text=detail.destCode+"/"+detail.destName

            requireView().findViewById<TextView>(R.id.itemCan).text=detail.referenceno
            requireView().findViewById<TextView>(R.id.itemTrans).text=detail.refno
            requireView().findViewById<TextView>(R.id.tvProduct).text=detail.productCode+"/"+detail.productName
        requireView().findViewById<TextView>(R.id.tvVip).text=detail.membershipAccount +"/"+ detail.membershipName

            // The lookup loops do not stop at the first match, so if codes repeat the last
            // matching entry wins. If no entry matches, the view keeps its previous text, which
            // after updateOrder can be the value from the earlier order.
            packingList.forEach {
            if(it.fieldNo == detail.packing){
                requireView().findViewById<TextView>(R.id.tvPkg).text = it.fieldName
            }
        }
            goodsTypeList.forEach {
            if(it.fieldNo == detail.goodsTypes){
                requireView().findViewById<TextView>(R.id.tvGoodsType).text = it.fieldName
            }
        }
            customsTypeList.forEach {
            if(it.fieldNo == detail.customsType){
                requireView().findViewById<TextView>(R.id.tvBG).text = it.fieldName
            }
        }
            // ccPaymentList serves two fields: one pass resolves both the payment type and the tax
            // payment type against the same table.
            ccPaymentList.forEach {
            if(it.fieldNo == detail.ccPayment){
                requireView().findViewById<TextView>(R.id.tvPayType).text = it.fieldName
            }
            if(it.fieldNo == detail.taxPayType){
                requireView().findViewById<TextView>(R.id.tvShuiType).text = it.fieldName
            }
        }
            deliveryTermList.forEach {
            if(it.fieldNo == detail.deliveryTerms){
                requireView().findViewById<TextView>(R.id.tvJiaoType).text = it.fieldName
            }
        }
        requireView().findViewById<TextView>(R.id.tvCanNo).text =detail.referenceno2
            requireView().findViewById<TextView>(R.id.tvOrderRemark).text=detail.orderRemark
            requireView().findViewById<TextView>(R.id.tvReRemark).text= detail.puRemark
        requireView().findViewById<TextView>(R.id.tvOutRemark).text = detail.daRemark


            // Formats the order time as year-month-day hour:minute in the device's default time
            // zone and locale; SimpleDateFormat.format accepts a Date or a Number of epoch
            // milliseconds.
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
            val date = detail.orderDatetime
            val str = simpleDateFormat.format(date)
            requireView().findViewById<TextView>(R.id.tvCreateTime).text = str
            requireView().findViewById<TextView>(R.id.tvReMan).text= detail.reName


            requireView().findViewById<TextView>(R.id.tvReCom).text = detail.reCompany
            requireView().findViewById<TextView>(R.id.tvReTel).text = detail.reTel
            // The receiver country reuses the destination code and name, while the sender country
            // is shown as stored in sdCountry.
            requireView().findViewById<TextView>(R.id.tvReCountry).text=detail.destCode+"/"+detail.destName
            requireView().findViewById<TextView>(R.id.tvReState).text=detail.reState
            requireView().findViewById<TextView>(R.id.tvReCity).text=detail.reCity

            requireView().findViewById<TextView>(R.id.tvReZip).text=detail.reZip
            requireView().findViewById<TextView>(R.id.tvReAddr).text=detail.reAddr

            requireView().findViewById<TextView>(R.id.tvSendCom).text = detail.sdCompany
            requireView().findViewById<TextView>(R.id.tvSendMan).text= detail.sdName
            requireView().findViewById<TextView>(R.id.tvSendTel).text = detail.sdTel
            requireView().findViewById<TextView>(R.id.tvSendCountry).text=detail.sdCountry
            requireView().findViewById<TextView>(R.id.tvSendState).text=detail.sdState
            requireView().findViewById<TextView>(R.id.tvSendCity).text=detail.sdCity
            requireView().findViewById<TextView>(R.id.tvSendZip).text=detail.sdZip
            requireView().findViewById<TextView>(R.id.tvSendAddr).text=detail.sdAddr
            // insurance is shown with its default toString, so a numeric value keeps its full
            // form, for example a trailing ".0" for a Double.
            requireView().findViewById<TextView>(R.id.tvBaojia).text=detail.insurance.toString()
            requireView().findViewById<TextView>(R.id.tvGuoNo).text =detail.expressno
            requireView().findViewById<TextView>(R.id.tvReCang).text=detail.reWhCode
    }

    /**
     * Only delegates to the superclass; the view references looked up above are not cached, so
     * there is nothing here to release.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
