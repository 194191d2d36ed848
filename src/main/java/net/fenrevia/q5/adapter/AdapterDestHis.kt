/*
 * Shows history entries of BnProQueryPram by their showStr text. A tap is reported as action "0"
 * with the row position, which the caller can use to find the tapped entry in its own list.
 */
package net.fenrevia.q5.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.libroot.util.setOnClick
import net.fenrevia.q5.R
import net.fenrevia.q5.model.pram.BnProQueryPram

class AdapterDestHis(
    lsBn: MutableList<BnProQueryPram>,
    val call: ItemActionListener
) : BaseQuickAdapter<BnProQueryPram, BaseViewHolder>(R.layout.item_dest_his_hot, lsBn) {
    override fun convert(helper: BaseViewHolder, item: BnProQueryPram) {
        helper.setText(R.id.tv_dest_his, item.showStr)

        val tvDest = helper.getView<TextView>(R.id.tv_dest_his)
        tvDest.setOnClick {
            call.onItemAction("0", helper.adapterPosition)
        }
    }
}
