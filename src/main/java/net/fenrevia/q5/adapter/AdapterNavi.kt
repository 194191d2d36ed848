/*
 * Shows a plain list of strings, one per item_navi row, each written unchanged into tv1.
 */
package net.fenrevia.q5.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import net.fenrevia.q5.R

class AdapterNavi(lsBn: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_navi, lsBn) {

    override fun convert(helper: BaseViewHolder, item: String) {
            helper.setText(R.id.tv1, item)
    }


}
