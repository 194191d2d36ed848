/*
 * Lists entries by writing each billTemplateName into the acbarMenuText view of
 * layout_poplist_item; this adapter sets no click handling of its own.
 */
package net.fenrevia.q5.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnDiaoyongResp

class AdapterPrintMode (lsBn: MutableList<BnDiaoyongResp>) :
    BaseQuickAdapter<BnDiaoyongResp, BaseViewHolder>(R.layout.layout_poplist_item, lsBn) {

    override fun convert(helper: BaseViewHolder, item: BnDiaoyongResp) {
        helper.setText(R.id.acbarMenuText, item.billTemplateName)
    }
}
