/*
 * Binds each BnOrderDetailFee to a fee row that shows the fee name, the charge with its currency,
 * the formula and an audit label, with alternating backgrounds.
 */
package net.fenrevia.q5.adapter

import android.annotation.SuppressLint
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnOrderDetailFee

class AdapterOrderFee protected constructor()
    : BaseQuickAdapter<BnOrderDetailFee, BaseViewHolder>(0) {



    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: BnOrderDetailFee) {

        //添加数据
        helper.setText(R.id.tv_item_fee_name, item.ardedName)?.setText(R.id.tv_fee_price, item.charge.toString() + " " + item.chargeCur)?.setText(R.id.tv_order_fee_detail, item.formula)
        var itemStatus = helper.getView<TextView>(R.id.tv_item_fee_status)
        var lyFee = helper.getView<LinearLayout>(R.id.it_check_fee)
        // Only the exact value N counts as pending review; any other auditState, including empty,
        // shows the reviewed label.
        if (item.auditState == "N") {
            itemStatus.text = "待审核"
        } else {
            itemStatus.text = "已审核"
        }
        // The stripe order is the reverse of AdapterOrderDan: here even positions use
        // shape_pack_list_r.
        if (helper.adapterPosition % 2 == 0) {
            lyFee.background = mContext.getDrawable(R.drawable.shape_pack_list_r)
        } else {
            lyFee.background = mContext.getDrawable(R.drawable.shape_pack_list_r_b)
        }
    }
}
