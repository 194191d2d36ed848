/*
 * Binds each destination into a hot-destination row as code-name text and reports taps on that
 * text to the supplied ItemActionListener.
 */
package net.fenrevia.q5.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnDest

class AdapterDestHotService(lsBn: MutableList<BnDest>, val callback: ItemActionListener) :
    BaseQuickAdapter<BnDest, BaseViewHolder>(R.layout.item_hot_destiny, lsBn) {

    override fun convert(holder: BaseViewHolder, item: BnDest) {

        // Joins code and name with a hyphen, so destCode A1 and destName Port show as A1-Port.
        holder.setText(R.id.tvHotDestiny, item.destCode + "-" + item.destName)
        ViewUtils.setOnClick(holder.getView<TextView>(R.id.tvHotDestiny), object : Callback {
            // adapterPosition is read when the tap happens, not at bind time, so it matches the
            // row's current place after the list changes.
            override fun call() {
                callback.onItemAction("0", holder.adapterPosition)
            }

        })
    }
}
