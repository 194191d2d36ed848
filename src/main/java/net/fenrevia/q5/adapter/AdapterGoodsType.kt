/*
 * Renders a selectable goods-type list: each row shows fieldName and, from the item's check flag,
 * a selected or unselected icon with a matching text color. It only reads check and takes no
 * clicks itself.
 */
package net.fenrevia.q5.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnSimpleTableBean

class AdapterGoodsType(lsBn: MutableList<BnSimpleTableBean>) :
    BaseQuickAdapter<BnSimpleTableBean, BaseViewHolder>(R.layout.item_goods_type, lsBn) {

    override fun convert(holder: BaseViewHolder, item: BnSimpleTableBean) {
        holder.setText(R.id.tvGoodsType, item.fieldName)
        val itemCheck = holder.getView<ImageView>(R.id.imgCheckType)
        val itemName = holder.getView<TextView>(R.id.tvGoodsType)

        // Each branch sets both the icon and the text color, so a recycled row that was checked is
        // fully reset when bound to an unchecked item.
        if (item.check) {
            itemCheck.setImageDrawable(this.mContext.resources.getDrawable(R.drawable.select_county))
            itemName.setTextColor(this.mContext.resources.getColor(R.color.C66B537))
        } else {
            itemName.setTextColor(this.mContext.resources.getColor(R.color.colorLabelText))
            itemCheck.setImageDrawable(this.mContext.resources.getDrawable(R.drawable.unselected))
        }
    }
}
