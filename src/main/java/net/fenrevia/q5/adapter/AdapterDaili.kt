/*
 * Binds each BnDaili into the item_choose_tv layout by writing its agentName into tv_time. It has
 * no click or selection handling of its own.
 */
package net.fenrevia.q5.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnDaili

class AdapterDaili(lsBn: MutableList<BnDaili>) :
    BaseQuickAdapter<BnDaili, BaseViewHolder>(R.layout.item_choose_tv, lsBn) {
    override fun convert(helper: BaseViewHolder, item: BnDaili) {
        helper.setText(R.id.tv_time, item.agentName)

    }
}
