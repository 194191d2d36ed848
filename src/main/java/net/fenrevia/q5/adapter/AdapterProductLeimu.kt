/*
 * Shows each string as-is in the name view of the search item layout, with no click handling here.
 */
package net.fenrevia.q5.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.q5.R

class AdapterProductLeimu(lsBn: List<String>) //泛型内为lsBn集合中的数据类型
    : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_searchintercept,lsBn) {
    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.item_name, item)
    }
}
