/*
 * Renders BnProductDaleiResp entries as selectable chips labelled with authorName. It uses the
 * same item layout as the product and QD chooser adapters. The adapter only draws the selection
 * from isCheck and sets no click handler, so toggling the flag and refreshing are left to whoever
 * owns the list.
 */
package net.fenrevia.q5.adapter

import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tencent.qcloud.tuicore.R
import net.fenrevia.q5.model.resp.BnProductDaleiResp

class AdapterChooseTypeAPI(ls: MutableList<BnProductDaleiResp>) :
    BaseQuickAdapter<BnProductDaleiResp, BaseViewHolder>(R.layout.item_choose_type_product, ls) {
    override fun convert(helper: BaseViewHolder, item: BnProductDaleiResp) {
        helper.setText(R.id.tv_name, item.authorName)
        val layoutCode = helper.getView<LinearLayout>(R.id.layout_product)
        val tv = helper.getView<TextView>(R.id.tv_name)
        // Both states set the background and the text colour. This makes a recycled view drop the
        // previous row's selection style.
        if (item.isCheck) {
            layoutCode.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_blue_sel))
            tv.setTextColor(mContext.resources.getColor(R.color.white))
        } else {
            layoutCode.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_blue_nor))
            tv.setTextColor(mContext.resources.getColor(R.color.txt_blue_normal))
        }
    }
}
