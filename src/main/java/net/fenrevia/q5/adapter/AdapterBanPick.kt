/*
 * Binds board records to item_pick rows with board number, rule name, delivery agent and channel
 * names, and reports a tap anywhere on the row layout to the ItemActionListener.
 */
package net.fenrevia.q5.adapter

import android.annotation.SuppressLint
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnBoard

class AdapterBanPick(
    lsBn: MutableList<BnBoard>,
    val callback: ItemActionListener
) :
    BaseQuickAdapter<BnBoard, BaseViewHolder>(R.layout.item_pick, lsBn) {


    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: BnBoard) {
        helper.setText(R.id.tvBoardNo, item.daboardNo)
            ?.setText(R.id.tvBoardRule, item.boardRuleName)
            ?.setText(R.id.tvDelCompany, item.deliveryAgentName)
            ?.setText(R.id.tvChannel, item.channelNames)
        ViewUtils.setOnClick(helper.getView<LinearLayout>(R.id.ly_item), object : Callback {
            override fun call() {
                // Action "0" with the position read at click time, so it follows items that moved;
                // it is RecyclerView.NO_POSITION (-1) if the row was just removed.
                callback.onItemAction("0", helper.adapterPosition)
            }
        })
    }

}
