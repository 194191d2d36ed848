/*
 * Lists non-image attachments by file name. Tapping a row reports type "0" and its position to
 * intenCallT. Rows alternate between two bordered backgrounds.
 */
package net.fenrevia.q5.adapter

import android.annotation.SuppressLint
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnOrderDetailFujian

class AdapterProblemFujian(lsBn: List<BnOrderDetailFujian>, val intenCallT: ItemActionListener) //泛型内为lsBn集合中的数据类型
    : BaseQuickAdapter<BnOrderDetailFujian, BaseViewHolder>(R.layout.item_dialog_item_fujian,lsBn) {
    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: BnOrderDetailFujian) {

        helper.setText(R.id.item_name, item.fileName)

        val lyFujian = helper.getView(R.id.ly_fujian) as LinearLayout
        ViewUtils.setOnClick(lyFujian,object : Callback {
            override fun call() {
                intenCallT.onItemAction("0",helper.adapterPosition)
            }
        })

        // Even positions get the first drawable and odd positions the second, so rows 0 and 2
        // match and row 1 differs. Parity uses the position at bind time.
        if(helper.adapterPosition%2 == 0){
            lyFujian.background = mContext.getDrawable(R.drawable.shape_border_cccccc_ffffff)
        }else{
            lyFujian.background = mContext.getDrawable(R.drawable.shape_border_cccccc_dedede)
        }

    }

}
