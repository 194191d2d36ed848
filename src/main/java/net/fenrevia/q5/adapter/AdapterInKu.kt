/*
 * Shows each BnInKuBean as an item_ku_in row holding its scan number, reference number, piece
 * count and error message. All four texts turn green when errorMsg equals "" and red for any other
 * value.
 */
package net.fenrevia.q5.adapter

import android.annotation.SuppressLint
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnInKuBean

class AdapterInKu(lsBn: MutableList<BnInKuBean>) : BaseQuickAdapter<BnInKuBean, BaseViewHolder>(R.layout.item_ku_in, lsBn) {
    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: BnInKuBean) {
        // setText returns the holder, so the four bindings are chained; pcs goes through toString
        // so the count is shown as text.
        helper.setText(R.id.tv_scan_no, item.scanNo)?.setText(R.id.tv_reference_no, item.referenceno)?.setText(R.id.tv_pcs, item.pcs.toString())?.setText(R.id.tv_error_msg, item.errorMsg)
        val tv1 = helper.getView<TextView>(R.id.tv_scan_no)
        val tv2 = helper.getView<TextView>(R.id.tv_reference_no)
        val tv3 = helper.getView<TextView>(R.id.tv_pcs)
        val tv4 = helper.getView<TextView>(R.id.tv_error_msg)
        // Only an exactly empty message takes the green branch; even a single space counts as an
        // error. Both branches set all four colours, so a reused row never keeps the previous
        // item's colour.
        if (item.errorMsg == "") {
            tv1.setTextColor(mContext.resources.getColor(R.color.green))
            tv2.setTextColor(mContext.resources.getColor(R.color.green))
            tv3.setTextColor(mContext.resources.getColor(R.color.green))
            tv4.setTextColor(mContext.resources.getColor(R.color.green))
        } else {
            tv1.setTextColor(mContext.resources.getColor(R.color.red))
            tv2.setTextColor(mContext.resources.getColor(R.color.red))
            tv3.setTextColor(mContext.resources.getColor(R.color.red))
            tv4.setTextColor(mContext.resources.getColor(R.color.red))
        }
    }


}
