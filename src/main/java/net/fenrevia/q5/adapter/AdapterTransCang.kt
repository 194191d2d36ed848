/*
 * Binds each BnTransCang to an item_trans_cang row and shows only its statName in item_txt_z1. The
 * list passed in becomes the adapter's data list.
 */
package net.fenrevia.q5.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnTransCang

internal class AdapterTransCang(lsBn: MutableList<BnTransCang>) :
    BaseQuickAdapter<BnTransCang, BaseViewHolder>(R.layout.item_trans_cang, lsBn) {
    override fun convert(helper: BaseViewHolder, item: BnTransCang) {
        helper.setText(
            R.id.item_txt_z1,
            item.statName
        )
    }
}
