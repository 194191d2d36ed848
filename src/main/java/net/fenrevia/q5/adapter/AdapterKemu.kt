/*
 * Binds each BnKemu to an item_kemu row, showing only its ardedName in tv1; no other field of the
 * item is displayed.
 */
package net.fenrevia.q5.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import net.fenrevia.q5.R
import net.fenrevia.q5.model.BnKemu

class AdapterKemu(lsBn: MutableList<BnKemu>) : BaseQuickAdapter<BnKemu, BaseViewHolder>(R.layout.item_kemu, lsBn) {

    override fun convert(helper: BaseViewHolder, item: BnKemu) {
            helper.setText(R.id.tv1, item.ardedName)
    }


}
