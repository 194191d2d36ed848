/*
 * Binds tracking events to item_order_track rows as a vertical timeline. Each row shows time and
 * creator, status and remark, and the connector lines. Its two icons send clicks to the
 * ItemActionListener as action "1" or "2" with the row position.
 */
package net.fenrevia.q5.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnOrderDetailTrackBean
import java.text.SimpleDateFormat

class AdapterOrderTrack(lsBn: MutableList<BnOrderDetailTrackBean>, val call: ItemActionListener) :
    BaseQuickAdapter<BnOrderDetailTrackBean, BaseViewHolder>(R.layout.item_order_track, lsBn) {

    override fun convert(helper: BaseViewHolder, item: BnOrderDetailTrackBean) {
        // podDatetime is formatted as epoch milliseconds; 0 means no time, leaving only the two
        // spaces before the creator name.
        val time = if (item.podDatetime != 0L) SimpleDateFormat("yyyy-MM-dd HH:mm").format(item.podDatetime) else ""
        helper.setText(R.id.tvItemTrackTime, time + "  " + item.createUserName)
            ?.setText(R.id.tvItemTrackRemark, item.podStatName + " " + item.podStatusRemark)

        //时间线：第一条不画上线，最后一条不画下线
        helper.getView<View>(R.id.itemTrackLineTop).visibility =
            if (helper.adapterPosition == 0) View.INVISIBLE else View.VISIBLE
        // Checked against the current data size on each bind: with three items, position 2 hides
        // its bottom line, and a lone item hides both lines.
        helper.getView<View>(R.id.itemTrackLineBottom).visibility =
            if (helper.adapterPosition + 1 == data.size) View.INVISIBLE else View.VISIBLE

        //仅内部可见
        val ivOnly = helper.getView<ImageView>(R.id.ivItemTrackIco)
        ivOnly.visibility = if (item.onlyCompany == "Y") View.VISIBLE else View.GONE
        ViewUtils.setOnClick(ivOnly, object : Callback {
            override fun call() {
                // The position is read at click time, so it follows inserts and removals made
                // after binding.
                call.onItemAction("1", helper.adapterPosition)
            }
        })

        //有权限时可切换是否仅内部可见
        val ivChange = helper.getView<ImageView>(R.id.imChange)
        ivChange.visibility = if (item.hasChange) View.VISIBLE else View.GONE
        ViewUtils.setOnClick(ivChange, object : Callback {
            override fun call() {
                call.onItemAction("2", helper.adapterPosition)
            }
        })
    }
}
