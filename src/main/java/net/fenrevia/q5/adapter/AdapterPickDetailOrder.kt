/*
 * Binds order lines to item_pick_detail_order rows. Each row's three buttons are routed to the
 * ItemActionListener as actions "1", "2" and "3", together with the row position.
 */
package net.fenrevia.q5.adapter

import android.content.Context
import android.widget.Button
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnPickOrderRespListBean

class AdapterPickDetailOrder(private val context: Context, lsBn: MutableList<BnPickOrderRespListBean>, val call: ItemActionListener) :
    BaseQuickAdapter<BnPickOrderRespListBean, BaseViewHolder>(R.layout.item_pick_detail_order, lsBn) {

    override fun convert(helper: BaseViewHolder, item: BnPickOrderRespListBean) {
        helper.setText(R.id.itemReference, item.referenceno)
            ?.setText(R.id.itemProduct, item.productName)
            ?.setText(R.id.itemDest, item.destName)
            ?.setText(
                R.id.itemPcs,
                String.format(context.getString(R.string.pick_mes_detail_total), item.predPcs, item.predActual, item.predVolcbm)
            )
            ?.setText(R.id.itemState, item.orderState)

        //修改 / 取消 / 打印
        ViewUtils.setOnClick(helper.getView<Button>(R.id.itemBt1), object : Callback {
            override fun call() {
                // adapterPosition is read when the button is clicked, not when the row is bound.
                // The listener therefore gets the current position, which can be
                // RecyclerView.NO_POSITION while the row is being removed.
                call.onItemAction("1", helper.adapterPosition)
            }
        })
        ViewUtils.setOnClick(helper.getView<Button>(R.id.itemBt2), object : Callback {
            override fun call() {
                call.onItemAction("2", helper.adapterPosition)
            }
        })
        ViewUtils.setOnClick(helper.getView<Button>(R.id.itemBt3), object : Callback {
            override fun call() {
                call.onItemAction("3", helper.adapterPosition)
            }
        })
    }
}
