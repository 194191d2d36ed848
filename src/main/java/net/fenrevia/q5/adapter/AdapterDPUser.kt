/*
 * Lists BnDPUser entries as name/phone/plate lines, each with a formatted distance and an online
 * or offline icon. The distance text is visible only for online users, and rows carry no click
 * handling.
 */
package net.fenrevia.q5.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnDPUser

class AdapterDPUser(lsBn: MutableList<BnDPUser>) :
    BaseQuickAdapter<BnDPUser, BaseViewHolder>(R.layout.item_dp_user, lsBn) {
    override fun convert(helper: BaseViewHolder, item: BnDPUser) {
        val imOn = helper.getView<ImageView>(R.id.iv_on)
        val imOff = helper.getView<ImageView>(R.id.iv_off)
        val itemDis = helper.getView<TextView>(R.id.tv_dis)
        helper.setText(R.id.tv_time, "${item.pkUserName}/${item.pkUserTel}/${item.plateNo}")
        // Whole kilometres are tested on the truncated integer. 2500.0 gives 2 and prints
        // "2.500km", while 850.0 gives 0 and prints "850.0m", so anything under 1000 stays in
        // metres.
        val distance = if ((item.distence.toInt() / 1000) > 0) {
            "${String.format("%.3f", item.distence / 1000)}km"
        } else {
            "${String.format("%.1f", item.distence)}m"
        }
        helper.setText(R.id.tv_dis, "$distance")
        // Exactly one of the two icons is visible in each row, and the distance is shown or hidden
        // together with the online icon.
        if (item.online) {
            imOn.visibility = View.VISIBLE
            itemDis.visibility = View.VISIBLE
            imOff.visibility = View.GONE
        } else {
            imOn.visibility = View.GONE
            itemDis.visibility = View.GONE
            imOff.visibility = View.VISIBLE
        }
    }
}
