/*
 * Binds each BnOrderDetailFee to a ly_order_fee_item row. The row shows the fee name with its
 * charge and currency, the fee code, the remark and a coloured status badge. The badge is chosen
 * by checking auditState first, then billingState, then writeoffState. Taps on the row's operation
 * area go to the ViewActionListener passed in.
 */
package net.fenrevia.q5.adapter

import android.annotation.SuppressLint
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnOrderDetailFee

class AdapterOrderFeeTwo(lsBn: MutableList<BnOrderDetailFee>, val call: ViewActionListener) : BaseQuickAdapter<BnOrderDetailFee, BaseViewHolder>(R.layout.ly_order_fee_item, lsBn) {

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: BnOrderDetailFee) {
        //赋值
        helper.setText(R.id.tv_order_fee_name, item.ardedName+"："+item.charge+item.chargeCur)?.setText(R.id.tv_item_fee_code, mContext.getString(R.string.fee_code)+item.remark2)
        var itemRemarkIn=helper.getView<TextView>(R.id.tv_item_fee_remark)
        var itemRemark2=helper.getView<TextView>(R.id.tv_item_fee_code)
        var itemStatus=helper.getView<TextView>(R.id.tv_item_fee_status)
        var lyOp=helper.getView<LinearLayout>(R.id.ll_fee_op)


        if(item.remark2=="") {
            itemRemarkIn.text = mContext.getString(R.string.fee_code)
        }else{
            itemRemarkIn.text = mContext.getString(R.string.fee_code)+item.remark2
        }
        // This block runs after the fee-code block and writes to the same view. So the row shows
        // the remark label, followed by the remark when it is non-empty.
        if(item.remark==""){
            itemRemarkIn.text = mContext.getString(R.string.code_remark)
        }else{
            itemRemarkIn.text = mContext.getString(R.string.code_remark)+item.remark
        }
        // The checks run in priority order. An unaudited fee (auditState N) is pending whatever
        // its billing state. An audited fee with billingState TOBILLING is settleable. Only
        // otherwise does writeoffState pick the written-off or settled badge.
        if(item.auditState=="N"){
            itemStatus.text="待审核"
            itemStatus.setBackgroundDrawable(mContext.resources.getDrawable(R.drawable.shape_fee_status_n))
        }else{
            if(item.billingState=="TOBILLING"){
                itemStatus.text="可结算"
                itemStatus.setBackgroundDrawable(mContext.resources.getDrawable(R.drawable.shape_fee_status_o))
            }else{
                when (item.writeoffState) {
                    "WIRTEOFFED" -> {
                        itemStatus.text="已核销"
                        itemStatus.setBackgroundDrawable(mContext.resources.getDrawable(R.drawable.shape_fee_status_w))
                    }
                    "TOWRITEOFF" -> {
                        itemStatus.text="已结算"
                        itemStatus.setBackgroundDrawable(mContext.resources.getDrawable(R.drawable.shape_fee_status_t))
                    }
                }
            }
        }

        //操作事件
        ViewUtils.setOnClick(lyOp){
            // Passes action "0", the position read at tap time and the lyOp view itself to the
            // listener.
            call.onViewAction("0",helper.adapterPosition,lyOp)
        }
    }
}
