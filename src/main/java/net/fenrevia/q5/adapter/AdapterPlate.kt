/*
 * Binds scanned goods rows showing the scan number, reference number and exception message, and
 * marks rows that carry an exception.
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

class AdapterPlate(lsBn: List<BnGoodsInBean>) :
        BaseQuickAdapter<BnGoodsInBean, BaseViewHolder>(R.layout.info_transport_plate_actua, lsBn) {

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: BnGoodsInBean) {
        helper.setText(R.id.Plate_number, item.scanNo)
            ?.setText(R.id.Plate_routing, item.refno)
            ?.setText(R.id.Plate_problem, item.exceptionMsg)

        val layout = helper.getView<LinearLayout>(R.id.Item_linear)
        val price = helper.getView<TextView>(R.id.Plate_price)
        val status = helper.getView<TextView>(R.id.Plate_problem)

        // An empty exceptionMsg hides the Item_linear block and keeps the price and problem text
        // black. Any other message shows the block and turns both red. Plate_price gets only its
        // colour here, never its text.
        if(item.exceptionMsg==""){
            layout.visibility = View.GONE
            price.setTextColor(mContext.resources.getColor(R.color.colorBlack))
            status.setTextColor(mContext.resources.getColor(R.color.colorBlack))
        }else{
            layout.visibility = View.VISIBLE
            price.setTextColor(mContext.resources.getColor(R.color.colorRed))
            status.setTextColor(mContext.resources.getColor(R.color.colorRed))
        }


    }


}
