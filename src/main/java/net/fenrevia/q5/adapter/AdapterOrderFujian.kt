/*
 * Binds each BnOrderDetailFujian attachment to a row that shows its file name and type, one action
 * button and an alternating background. The button's label and action depend on isLoad. A tap
 * sends action "0" or "1" with the row position to the ItemActionListener given in the
 * constructor, which acts on it.
 */
package net.fenrevia.q5.adapter

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnOrderDetailFujian

class AdapterOrderFujian(lsBn: MutableList<BnOrderDetailFujian>, val intenCallT: ItemActionListener) : BaseQuickAdapter<BnOrderDetailFujian, BaseViewHolder>(R.layout.ly_order_fujian_item, lsBn) {

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: BnOrderDetailFujian) {
        helper.setText(R.id.itm_fujian_name,item.fileName)?.setText(R.id.itm_fujian_type,item.orderFileTypeName)

        var itemOp1=helper.getView<TextView>(R.id.itm_fujian_btn_1)
        var itemOp2=helper.getView<TextView>(R.id.itm_fujian_btn_2)
        var lyFujian=helper.getView<LinearLayout>(R.id.ly_einv_fj_in)

        // An empty file name hides the button, so the row has nothing to tap.
        if(item.fileName==""){
            itemOp1.visibility= View.GONE
        }else{
            itemOp1.visibility= View.VISIBLE
        }

        // An isLoad of "0" gives the down_load label and action "0"; any other value, including
        // empty, gives the down_file label and action "1".
        if(item.isLoad=="0"){
            itemOp1.text= mContext.getString(R.string.down_load)
        }else{
            itemOp1.text= mContext.getString(R.string.down_file)
        }

        ViewUtils.setOnClick(itemOp1){
            // isLoad is checked again on the captured item when the tap happens, so the reported
            // action matches the label shown for that item.
            if(item.isLoad=="0"){
                intenCallT.onItemAction("0",helper.adapterPosition)
            }else{
                intenCallT.onItemAction("1",helper.adapterPosition)
            }
        }
        if (helper.adapterPosition % 2 == 0) {
            lyFujian.background = mContext.getDrawable(R.drawable.shape_pack_list_r_b)
        } else {
            lyFujian.background = mContext.getDrawable(R.drawable.shape_pack_list_r)
        }
    }
}
