/*
 * Lists users by name in the generic item layout and highlights checked users with a blue
 * background and white text. Taps go to the ItemActionListener with action "1" and the row's
 * current adapter position. The adapter never changes isCheck itself.
 */
package net.fenrevia.q5.adapter

import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnDiaoyongResp

class AdapterSaleUser : BaseQuickAdapter<BnDiaoyongResp, BaseViewHolder> {
    val callback: ItemActionListener

    constructor(lsBn: MutableList<BnDiaoyongResp>, call: ItemActionListener) : super(R.layout.item, lsBn) {
        this.callback = call
    }

    override fun convert(helper: BaseViewHolder, item: BnDiaoyongResp) {
        helper.setText(R.id.text, item.userName)
        var logoLinearLayout = helper.getView<LinearLayout>(R.id.item_ll)
        var logoTextView = helper.getView<TextView>(R.id.text)
        // Each branch sets both colours, because a recycled row would otherwise keep the highlight
        // of the item it showed before.
        if (item.isCheck) {
            logoLinearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.app_blue))
            logoTextView.setTextColor(mContext.getResources().getColor(com.tencent.qcloud.tuicore.R.color.white))
        } else {
            logoLinearLayout.setBackgroundColor(mContext.getResources().getColor(com.tencent.qcloud.tuicore.R.color.white))
            logoTextView.setTextColor(mContext.getResources().getColor(R.color.black))
        }

        ViewUtils.setOnClick(logoLinearLayout, object : Callback {
            override fun call() {
                // getAdapterPosition is read at tap time, so it reflects where the row sits after
                // any later list changes.
                callback.onItemAction("1", helper.getAdapterPosition())
            }
        })
    }
}
