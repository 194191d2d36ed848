/*
 * Renders the same amount tiles as AdapterVipManAlMoney, using the shared item_vip_man_money
 * layout, but takes the amount from toarArrears. Selection state lives in each item's isClick and
 * is only read here. A tap sends action "1" and the position at tap time to the
 * ItemActionListener.
 */
package net.fenrevia.q5.adapter

import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tencent.qcloud.tuicore.R
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.model.resp.BnVipManWaitMoney

class AdapterVipManWaitMoney(lsBn : MutableList<BnVipManWaitMoney>, val call: ItemActionListener) :
    BaseQuickAdapter<BnVipManWaitMoney, BaseViewHolder>(R.layout.item_vip_man_money, lsBn) {
    override fun convert(helper: BaseViewHolder, item: BnVipManWaitMoney) {
        helper.setText(R.id.item_txt_p_man_money, item.toarArrears.toString())

        val txtMoney = helper.getView<TextView>(R.id.item_txt_p_man_money)
        val txtType = helper.getView<TextView>(R.id.item_txt_p_man_money_type)
        val layBj = helper.getView<LinearLayout>(R.id.item_lay_p_man_select)

        // A balanceCur matching the site's standardCur shows the localized money label; any other
        // value is printed as it is, so a foreign currency code appears verbatim.
        if (item.balanceCur == ApiClient.getInfoSite().standardCur) {
            txtType.text = mContext.getString(R.string.money);
        } else {
            txtType.text = item.balanceCur
        }

        // Every binding restyles both branches because tile views are recycled between positions.
        if (item.isClick){
            //选中
            txtMoney.setTextColor(mContext.getColor(R.color.white))
            txtType.setTextColor(mContext.getColor(R.color.white))
            layBj.background = mContext.resources.getDrawable(R.drawable.shape_6e8df2_12)
        }else{
            //未选中
            txtMoney.setTextColor(mContext.getColor(R.color.colorPrimaryRed))
            txtType.setTextColor(mContext.getColor(R.color.colorPrimaryRed))
            layBj.background = mContext.resources.getDrawable(R.drawable.shape_ff0f00_border_12_5)
        }

        ViewUtils.setOnClick(layBj, object : Callback {
            override fun call() {
                call.onItemAction("1", helper.adapterPosition)
            }
        })
    }
}
