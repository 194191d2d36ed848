/*
 * Binds product category records to item_choose_text rows, showing only each item's
 * productLargeName; the given list becomes the adapter's data.
 */
package net.fenrevia.q5.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnProductDaleiResp

class AdapterBigChoose(
    lsBn: MutableList<BnProductDaleiResp>
) :
    BaseQuickAdapter<BnProductDaleiResp, BaseViewHolder>(R.layout.item_choose_text, lsBn) {

    override fun convert(helper: BaseViewHolder, item: BnProductDaleiResp) {
        helper.setText(R.id.tvText, item.productLargeName)
    }

}
