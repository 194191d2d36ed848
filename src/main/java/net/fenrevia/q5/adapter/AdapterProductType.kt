/*
 * Binds each product category to the generic item layout, showing only its productLargeName; the
 * constructor's list becomes the adapter's data, and rows have no click handling here.
 */
package net.fenrevia.q5.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnProductType

class AdapterProductType : BaseQuickAdapter<BnProductType, BaseViewHolder> {

    constructor(lsBn: MutableList<BnProductType>) : super(R.layout.item, lsBn)

    override fun convert(helper: BaseViewHolder, item: BnProductType) {
        helper.setText(R.id.text, item.productLargeName)
    }
}
