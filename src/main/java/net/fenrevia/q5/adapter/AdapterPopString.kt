/*
 * Binds each string to a popup-list row's text view and reports taps to the listener in callback.
 */
package net.fenrevia.q5.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.setOnClick
import net.fenrevia.q5.R

class AdapterPopString protected constructor() : BaseQuickAdapter<String, BaseViewHolder>(R.layout.layout_poplist_item) {

    var callback: ItemActionListener? = null
        private set

    override fun convert(helper: BaseViewHolder, item: String) {

        helper.setText(R.id.acbarMenuText,item)
        helper.getView<TextView>(R.id.acbarMenuText).setOnClick(Callback {
            // The position is read at tap time, not bind time, so it matches the row's current
            // place; callback must be set before any tap, or !! throws.
            callback!!.onItemAction("0", helper.adapterPosition)
        })


    }
}
