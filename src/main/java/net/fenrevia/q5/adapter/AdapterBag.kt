/*
 * Binds bag scan records to item_ban rows showing scan number, reference number and remark. A
 * record with state "Y" hides the remark block and draws the remark title and text in V6; any
 * other state, including a null one, shows the block in the theme color.
 */
package net.fenrevia.q5.adapter

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnBagScan

class AdapterBag(
    lsBn: MutableList<BnBagScan>
) : BaseQuickAdapter<BnBagScan, BaseViewHolder>(R.layout.item_ban, lsBn) {

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: BnBagScan) {
        helper.setText(R.id.tvScanNo, item.scanNo)
            ?.setText(R.id.tvRefno, item.refno)
            ?.setText(R.id.tvRemark, item.remark)

        val ly = helper.getView<LinearLayout>(R.id.lyRemark)
        val tvBoardNo = helper.getView<TextView>(R.id.tvRemarkTitle)
        val tvRemark = helper.getView<TextView>(R.id.tvRemark)
        // Both branches set visibility and both colors because views are recycled; setting only
        // one case would leave a row looking like the item it showed before.
        if (item.state == "Y") {
            ly.visibility = View.GONE
            tvBoardNo.setTextColor(mContext.resources.getColor(R.color.V6))
            tvRemark.setTextColor(mContext.resources.getColor(R.color.V6))
        }else{
            ly.visibility = View.VISIBLE
            tvBoardNo.setTextColor(mContext.resources.getColor(R.color.theme))
            tvRemark.setTextColor(mContext.resources.getColor(R.color.theme))
        }

    }


}
