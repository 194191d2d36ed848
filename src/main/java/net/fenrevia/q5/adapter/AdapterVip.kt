/*
 * Binds each BnVip to an item_vip_sels row, showing membershipName and membershipAccount, and
 * attaches no click handling or selection styling.
 */
package net.fenrevia.q5.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnVip

class AdapterVip(lsBn : MutableList<BnVip>) : BaseQuickAdapter<BnVip, BaseViewHolder>(
    R.layout.item_vip_sels,
    lsBn
) {
    override fun convert(
        helper: BaseViewHolder,
        item: BnVip
    ) {
        helper.setText(R.id.item_txt_z1, item.membershipName)?.setText(R.id.item_txt_z2, item.membershipAccount)
    }
}
