/*
 * Binds addresses to item_address_choose rows with name, phone and both address lines joined by a
 * comma. State "Y" shows ic_checked with V9 text, any other state ic_check with V6. Taps on the
 * type area report action "1" and taps on the edit icon action "2", both with the current adapter
 * position, so the listener tells selecting from editing by the action string alone.
 */
package net.fenrevia.q5.adapter

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnAddr

class AdapterChooseAddr(
    lsBn: MutableList<BnAddr>,
    val callback: ItemActionListener
) :
    BaseQuickAdapter<BnAddr, BaseViewHolder>(R.layout.item_address_choose, lsBn) {

    override fun convert(helper: BaseViewHolder, item: BnAddr) {
        helper.setText(R.id.tv1, item.pkName)
        helper.setText(R.id.tv2, item.pkTel)
        helper.setText(R.id.tv3, item.pkAddr+","+item.pkAddr2)
        val img = helper.getView<ImageView>(R.id.iv_type)

        val imgEdit = helper.getView<ImageView>(R.id.iv_edit)
        val textView = helper.getView<TextView>(R.id.tv_type)
        val ly = helper.getView<LinearLayout>(R.id.ly_type)
        // Both branches set icon and color, since a recycled holder may still show the previous
        // item's state.
        if (item.state == "Y") {
            img.setImageDrawable(mContext.resources.getDrawable(R.drawable.ic_checked))
            textView.setTextColor(mContext.resources.getColor(R.color.V9))
        } else {
            textView.setTextColor(mContext.resources.getColor(R.color.V6))
            img.setImageDrawable(mContext.resources.getDrawable(R.drawable.ic_check))
        }
        ViewUtils.setOnClick(ly, object : Callback {
            override fun call() {
                callback.onItemAction("1", helper.adapterPosition)
            }
        })
        ViewUtils.setOnClick(imgEdit, object : Callback{
            override fun call() {
                callback.onItemAction("2", helper.adapterPosition)
            }

        })
    }

}
