/*
 * Renders scan rows with weight and dimensions: text fields are bound first, tabPos decides
 * whether the piece count shows, and whether exceptionMsg is empty decides if the remark row shows
 * and which color each field takes. Both branches of each check set every view they touch, so a
 * recycled row never keeps the last item's state.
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

class AdapterGoodsRe(lsBn: MutableList<BnGoodsInBean>) :
    BaseQuickAdapter<BnGoodsInBean, BaseViewHolder>(R.layout.item_goods_re, lsBn) {

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: BnGoodsInBean) {
        // tvCanNo shows referenceNo here; tvSize joins length, width and height with asterisks, so
        // 40, 30 and 20 show as 40*30*20.
        holder.setText(R.id.tvScanNo, item.scanNo)
            ?.setText(R.id.tvCanNo, item.referenceNo)
            ?.setText(R.id.tvRemark, item.exceptionMsg)
            ?.setText(R.id.tvActual, item.actual.toString())
            ?.setText(R.id.tvSize, "${item.length}*${item.width}*${item.height}")

        val itemScanNo = holder.getView<TextView>(R.id.tvScanNo)
        val itemRefNo = holder.getView<TextView>(R.id.tvCanNo)
        val itemException = holder.getView<TextView>(R.id.tvRemark)
        val itemRemark = holder.getView<TextView>(R.id.tvRemarkTx)
        val itemPcs = holder.getView<TextView>(R.id.tvPcsT)
        val itemPcsTx = holder.getView<TextView>(R.id.tvPcsTx)
        val itemActual = holder.getView<TextView>(R.id.tvActual)
        val itemActualTx = holder.getView<TextView>(R.id.tvActualTx)
        val itemSize = holder.getView<TextView>(R.id.tvSize)
        val itemSizeTx = holder.getView<TextView>(R.id.tvSizeTx)

        // lyRemark is the row toggled by exceptionMsg; tvRemark and tvRemarkTx are only recolored,
        // never hidden on their own.
        val lyRemark = holder.getView<LinearLayout>(R.id.lyRemark)

        // A true tabPos hides the piece count and its label; false shows both and writes pcs as
        // text.
        if (item.tabPos)
        {
            itemPcs.visibility = View.GONE
            itemPcsTx.visibility = View.GONE

        } else {

            itemPcs.visibility = View.VISIBLE
            itemPcsTx.visibility = View.VISIBLE
            itemPcs.text = item.pcs.toString()
        }

        // With an empty exceptionMsg the remark row is hidden and the count, weight and size
        // fields take C66B537; the scan and reference numbers keep colorLabelText in both
        // branches.
        if (item.exceptionMsg == "") {
            itemScanNo.setTextColor(this.mContext.resources.getColor(R.color.colorLabelText))
            itemRefNo.setTextColor(this.mContext.resources.getColor(R.color.colorLabelText))

            itemException.setTextColor(this.mContext.resources.getColor(R.color.colorLabelText))
            itemRemark.setTextColor(this.mContext.resources.getColor(R.color.colorLabelText))

            itemPcs.setTextColor(this.mContext.resources.getColor(R.color.C66B537))
            itemActual.setTextColor(this.mContext.resources.getColor(R.color.C66B537))
            itemSize.setTextColor(this.mContext.resources.getColor(R.color.C66B537))
            itemSizeTx.setTextColor(this.mContext.resources.getColor(R.color.C66B537))
            itemPcsTx.setTextColor(this.mContext.resources.getColor(R.color.C66B537))
            itemActualTx.setTextColor(this.mContext.resources.getColor(R.color.C66B537))
            lyRemark.visibility = View.GONE

        } else {
            // With an exception present the remark row shows in C8BAC98 and the count, weight and
            // size fields fall back to colorLabelText.
            lyRemark.visibility = View.VISIBLE
            itemScanNo.setTextColor(this.mContext.resources.getColor(R.color.colorLabelText))
            itemRefNo.setTextColor(this.mContext.resources.getColor(R.color.colorLabelText))

            itemException.setTextColor(this.mContext.resources.getColor(R.color.C8BAC98))
            itemRemark.setTextColor(this.mContext.resources.getColor(R.color.C8BAC98))

            itemPcs.setTextColor(this.mContext.resources.getColor(R.color.colorLabelText))
            itemActual.setTextColor(this.mContext.resources.getColor(R.color.colorLabelText))
            itemSize.setTextColor(this.mContext.resources.getColor(R.color.colorLabelText))
            itemSizeTx.setTextColor(this.mContext.resources.getColor(R.color.colorLabelText))
            itemPcsTx.setTextColor(this.mContext.resources.getColor(R.color.colorLabelText))
            itemActualTx.setTextColor(this.mContext.resources.getColor(R.color.colorLabelText))

        }
    }
}
