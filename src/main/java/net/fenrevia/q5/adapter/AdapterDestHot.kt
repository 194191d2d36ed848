/*
 * Shows hot destinations as "destCode-destName" labels, reusing the tv_dest_his view id. A tap is
 * reported as action "0" with the row position to ItemActionListener.
 */
package net.fenrevia.q5.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.libroot.util.setOnClick
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnDestFBADest

class AdapterDestHot(
    lsBn: MutableList<BnDestFBADest>, val call: ItemActionListener
) : BaseQuickAdapter<BnDestFBADest, BaseViewHolder>(R.layout.item_dest_hot, lsBn) {

    override fun convert(helper: BaseViewHolder, item: BnDestFBADest) {
        helper.setText(R.id.tv_dest_his, "${item.destCode}-${item.destName}")
        val tvDest = helper.getView<TextView>(R.id.tv_dest_his)
        // The position is read from the holder at tap time rather than captured during binding, so
        // it stays correct after rows move.
        tvDest.setOnClick {
            call.onItemAction("0", helper.adapterPosition)
        }
    }
}
