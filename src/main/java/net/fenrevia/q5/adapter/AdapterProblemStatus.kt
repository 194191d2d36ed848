/*
 * Lists problem statuses by problemStatusName in a row layout shared with the product list. The
 * code view is hidden on every bind, so only the name shows.
 */
package net.fenrevia.q5.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnProblemStatus

class AdapterProblemStatus(lsBn: List<BnProblemStatus>) //泛型内为lsBn集合中的数据类型
    : BaseQuickAdapter<BnProblemStatus, BaseViewHolder>(R.layout.item_warn_status,lsBn) {
    override fun convert(helper: BaseViewHolder, item: BnProblemStatus) {
        val itemCode = helper.getView(R.id.item_code) as TextView
        itemCode.visibility = View.GONE
        helper.setText(R.id.item_name, item.problemStatusName)
    }
}
