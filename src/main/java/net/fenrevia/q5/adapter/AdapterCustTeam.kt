/*
 * Lists BnDiaoyongResp groups by msgroupName and highlights checked ones with a bg_blue_king
 * background and white text. A tap anywhere on the row layout is reported as action "1" with the
 * row position. The adapter never changes isCheck itself, so the highlight changes only when the
 * caller updates items and rebinds.
 */
package net.fenrevia.q5.adapter

import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tencent.qcloud.tuicore.R
import net.fenrevia.libroot.util.setOnClick
import net.fenrevia.q5.model.resp.BnDiaoyongResp

class AdapterCustTeam(
    lsBn: MutableList<BnDiaoyongResp>,
    val call: ItemActionListener
) : BaseQuickAdapter<BnDiaoyongResp, BaseViewHolder>(R.layout.item_cust_team, lsBn) {

    override fun convert(helper: BaseViewHolder, item: BnDiaoyongResp) {
        helper.setText(R.id.tv_time, item.msgroupName)

        val layTeam = helper.getView<LinearLayout>(R.id.layout_item)
        val tvTeam = helper.getView<TextView>(R.id.tv_time)
        // The unchecked branch also resets the background and the text colour, because row views
        // are reused for other groups.
        if (item.isCheck) {
            layTeam.setBackgroundColor(mContext.resources.getColor(R.color.bg_blue_king))
            tvTeam.setTextColor(mContext.resources.getColor(R.color.white))
        } else {
            layTeam.setBackgroundColor(mContext.resources.getColor(R.color.white))
            tvTeam.setTextColor(mContext.resources.getColor(R.color.black))
        }
        layTeam.setOnClick {
            call.onItemAction("1", helper.adapterPosition)
        }
    }
}
