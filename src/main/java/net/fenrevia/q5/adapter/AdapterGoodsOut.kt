/*
 * Renders scan-out rows: scan number, refno and exception text are bound first, then tabPosInt
 * decides which count and can-number fields appear, and an empty or non-empty exceptionMsg decides
 * the remark row and the colors. Every view touched by a check is set in both of its branches, so
 * recycled rows are fully reset.
 */
package net.fenrevia.q5.adapter

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnGoodsInBean

class AdapterGoodsOut(lsBn: MutableList<BnGoodsInBean>) :
    BaseQuickAdapter<BnGoodsInBean, BaseViewHolder>(R.layout.item_goods_out, lsBn) {

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: BnGoodsInBean) {
        // Text is set before any visibility decision, so each row always carries its own scan
        // number, refno and exception text even when those views are hidden.
        holder.setText(R.id.tvScanNo, item.scanNo)
            ?.setText(R.id.tvCanNo, item.refno)
            ?.setText(R.id.tvRemark, item.exceptionMsg)

        val itemScanNo = holder.getView<TextView>(R.id.tvScanNo)
        val itemCan = holder.getView<TextView>(R.id.tvCanNo)
        val itemException = holder.getView<TextView>(R.id.tvRemark)
        val itemPcs = holder.getView<TextView>(R.id.tvPcsT)
        val itemPcsTx = holder.getView<TextView>(R.id.tvPcsTx)
        val itemCanTx = holder.getView<TextView>(R.id.tvCanNoTx)
        val itemRemark = holder.getView<TextView>(R.id.tvRemarkTx)
        val lyRemark = holder.getView<LinearLayout>(R.id.lyRemark)

        // Tab 0 hides the piece count and its label; any other tab shows both and writes pcs as
        // text, so pcs 3 shows as 3.
        if (item.tabPosInt == 0)
        {
            itemPcs.visibility = View.GONE
            itemPcsTx.visibility = View.GONE

        } else {

            itemPcs.visibility = View.VISIBLE
            itemPcsTx.visibility = View.VISIBLE
            itemPcs.text = item.pcs.toString()
        }

        if (item.tabPosInt == 2) {
            itemCan.visibility = View.GONE
            itemCanTx.visibility = View.GONE

        } else {

            itemCan.visibility = View.VISIBLE
            itemCanTx.visibility = View.VISIBLE

        }
        // Sets the final can-number visibility: tabs 2 and 3 hide it along with its label, and any
        // other tab value shows both.
        if (item.tabPosInt == 2 || item.tabPosInt == 3) {
            itemCan.visibility = View.GONE
            itemCanTx.visibility = View.GONE

        } else {

            itemCan.visibility = View.VISIBLE
            itemCanTx.visibility = View.VISIBLE

        }
        // An empty exceptionMsg hides the remark row, colors the remark text in colorLabelText and
        // the counts in C66B537; otherwise the remark row shows in C8BAC98 and the counts drop to
        // colorLabelText.
        if (item.exceptionMsg == "") {

            itemException.setTextColor(this.mContext.resources.getColor(R.color.colorLabelText))
            itemRemark.setTextColor(this.mContext.resources.getColor(R.color.colorLabelText))
            itemPcs.setTextColor(this.mContext.resources.getColor(R.color.C66B537))
            itemPcsTx.setTextColor(this.mContext.resources.getColor(R.color.C66B537))
            lyRemark.visibility= View.GONE

        } else {
            lyRemark.visibility= View.VISIBLE
            itemException.setTextColor(this.mContext.resources.getColor(R.color.C8BAC98))
            itemRemark.setTextColor(this.mContext.resources.getColor(R.color.C8BAC98))
            itemPcs.setTextColor(this.mContext.resources.getColor(R.color.colorLabelText))
            itemPcsTx.setTextColor(this.mContext.resources.getColor(R.color.colorLabelText))

        }
    }
}
