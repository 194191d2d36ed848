/*
 * Binds each batch item's dabillNo, delivery agent names and delivery channel names into a batch
 * row, and reports taps on the ly11 container to ItemActionListener.
 */
package net.fenrevia.q5.adapter

import android.annotation.SuppressLint
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnPici

class AdapterGoodsPici(lsBn: MutableList<BnPici>, val callback: ItemActionListener) :
    BaseQuickAdapter<BnPici, BaseViewHolder>(R.layout.item_pici_list, lsBn) {

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: BnPici) {
        holder.setText(R.id.tvDaPiCiNo, item.dabillNo)
            ?.setText(R.id.tvAgent, item.deliveryAgentNames)
            ?.setText(R.id.tvC, item.deliveryChannelNames)

        // The whole ly11 layout is the tap target; the listener gets action code "0" and the
        // adapter position read at tap time.
        ViewUtils.setOnClick(holder.getView<LinearLayout>(R.id.ly11), object : Callback {
            override fun call() {
                callback.onItemAction("0", holder.adapterPosition)
            }

        })
    }
}
