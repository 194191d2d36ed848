/*
 * Binds each BnOrderRespBean to one ly_order_dan_item row of measured values, with a row number
 * and alternating backgrounds.
 */
package net.fenrevia.q5.adapter

import android.annotation.SuppressLint
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnOrderRespBean

class AdapterOrderDan(lsBn: MutableList<BnOrderRespBean>) : BaseQuickAdapter<BnOrderRespBean, BaseViewHolder>(R.layout.ly_order_dan_item, lsBn) {

    /**
     * The row number is the holder position plus one, so position 0 shows 1. The size text joins
     * length, width and height with asterisks, in that order.
     */
    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: BnOrderRespBean) {

        //赋值
        helper.setText(R.id.tv_num, (helper.adapterPosition + 1).toString())?.setText(R.id.tv_actual, item.puActual.toString())
            ?.setText(R.id.tv_size, item.puLength.toString() + "*" + item.puWidth + "*" + item.puHeight)?.setText(R.id.tv_vol, item.puVol.toString())
            ?.setText(R.id.tv_yuan, item.puGirth.toString())?.setText(R.id.tv_weight, item.puWeig.toString())

        val lyDan = helper.getView<LinearLayout>(R.id.ly_pack_item)
        // Even positions get shape_pack_list_r_b and odd ones get shape_pack_list_r. The
        // background is set on every bind, so recycled rows keep the right stripe.
        if (helper.adapterPosition % 2 == 0) {
            lyDan.background = mContext.getDrawable(R.drawable.shape_pack_list_r_b)
        } else {
            lyDan.background = mContext.getDrawable(R.drawable.shape_pack_list_r)
        }
    }
}
