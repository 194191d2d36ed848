/*
 * Binds simple table entries into item_simple_list rows, showing only fieldName; the list given to
 * the constructor becomes the adapter's data.
 */
package net.fenrevia.q5.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnSimpleTableBean

class AdapterSimpleTable : BaseQuickAdapter<BnSimpleTableBean, BaseViewHolder> {

    constructor(lsBn: MutableList<BnSimpleTableBean>) : super(R.layout.item_simple_list, lsBn)

    override fun convert(helper: BaseViewHolder, item: BnSimpleTableBean) {
        helper.setText(R.id.text, item.fieldName)
    }
}
