/*
 * Renders a selectable list of BnVip rows. Each binding writes the name and account and paints the
 * row by its isCheck flag. A tap on the row is reported to the ItemActionListener with action "1";
 * the adapter itself never changes isCheck.
 */
package net.fenrevia.q5.adapter

import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tencent.qcloud.tuicore.R
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.model.resp.BnVip

class AdapterVipCJ(lsBn: MutableList<BnVip>, val call: ItemActionListener) :
    BaseQuickAdapter<BnVip, BaseViewHolder>(R.layout.item_vip_sels, lsBn) {
    override fun convert(helper: BaseViewHolder, item: BnVip) {
        helper.setText(R.id.item_txt_z1, item.membershipName)?.setText(R.id.item_txt_z2, item.membershipAccount)

        val lay = helper.getView<LinearLayout>(R.id.item_clay_vip)
        val tz1 = helper.getView<TextView>(R.id.item_txt_z1)
        val tz2 = helper.getView<TextView>(R.id.item_txt_z2)

        // Both branches set all three colours because row views are recycled; without the else
        // branch an unchecked row could keep the accent look of an earlier checked one.
        if (item.isCheck){
            //选择
            lay.setBackgroundColor(mContext.resources.getColor(R.color.colorAccent))
            tz1.setTextColor(mContext.resources.getColor(R.color.white))
            tz2.setTextColor(mContext.resources.getColor(R.color.white))
        }else{
            lay.setBackgroundColor(mContext.resources.getColor(R.color.white))
            tz1.setTextColor(mContext.resources.getColor(R.color.black55))
            tz2.setTextColor(mContext.resources.getColor(R.color.black55))
        }


        ViewUtils.setOnClick(lay, object : Callback {
            override fun call() {
                // adapterPosition is read when the row is tapped, not at bind time, so the
                // reported index stays current after rows shift.
                call.onItemAction("1", helper.adapterPosition)
            }
        })
    }
}
