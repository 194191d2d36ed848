/*
 * Lists products in the shared status row layout. The code view is hidden, and the name view shows
 * code and name joined by a slash, so code P1 with name Box reads "P1/Box".
 */
package net.fenrevia.q5.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnProduct

class AdapterProduct(lsBn: List<BnProduct>) //泛型内为lsBn集合中的数据类型
    : BaseQuickAdapter<BnProduct, BaseViewHolder>(R.layout.item_warn_status,lsBn) {
    override fun convert(helper: BaseViewHolder, item: BnProduct) {
        val itemCode = helper.getView(R.id.item_code) as TextView
        itemCode.visibility = View.GONE
        helper.setText(R.id.item_name, "${item.productCode}/${item.productName}")
    }
}
