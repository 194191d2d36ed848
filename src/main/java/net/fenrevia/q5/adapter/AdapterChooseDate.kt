/*
 * Binds choice options to item_choose_date rows showing each type label; a checked item gets the
 * round_day_bg background with white text, an unchecked one round_day_bg_unselect with V6 text.
 */
package net.fenrevia.q5.adapter

import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.q5.R
import net.fenrevia.q5.model.BnChooseType

class AdapterChooseDate(ls: MutableList<BnChooseType>) :
    BaseQuickAdapter<BnChooseType, BaseViewHolder>(R.layout.item_choose_date, ls) {

    override fun convert(helper: BaseViewHolder, item: BnChooseType) {
        helper.setText(R.id.tvType, item.type)
        val ly = helper.getView<LinearLayout>(R.id.ly_bg)
        val textView = helper.getView<TextView>(R.id.tvType)
        // The adapter only reads isCheck and never changes it; both branches set background and
        // color so recycled rows drop an earlier item's highlight.
        if (item.isCheck) {
            ly.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.round_day_bg))
            textView.setTextColor(mContext.resources.getColor(com.tencent.qcloud.tuicore.R.color.white))
        }else{
            ly.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.round_day_bg_unselect))
            textView.setTextColor(mContext.resources.getColor(R.color.V6))
        }
    }

}
