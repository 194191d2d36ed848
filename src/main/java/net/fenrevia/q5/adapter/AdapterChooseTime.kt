/*
 * Shows a list of BnChooseTime slots as "HH:mm-HH:mm" ranges, colours the chosen slot and reports
 * each tap through ItemActionListener as action "1" with the row position. The highlight comes
 * only from each item's choose flag, so the caller must update that flag and refresh the adapter
 * to move it.
 */
package net.fenrevia.q5.adapter

import android.annotation.SuppressLint
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tencent.qcloud.tuicore.R
import java.text.SimpleDateFormat
import java.util.Date
import net.fenrevia.libroot.util.setOnClick
import net.fenrevia.q5.model.resp.BnChooseTime

class AdapterChooseTime(
    lsBn: MutableList<BnChooseTime>,
    val call: ItemActionListener
) : BaseQuickAdapter<BnChooseTime, BaseViewHolder>(R.layout.item_choose_time, lsBn) {

    @SuppressLint("SimpleDateFormat")
    override fun convert(helper: BaseViewHolder, item: BnChooseTime) {
        val longTime = Date().time / (24 * 3600 * 1000)
        // startTime and endTime are offsets from the start of today
        val start = SimpleDateFormat("yyyy-MM-dd").parse(SimpleDateFormat("yyyy-MM-dd").format(Date())).time + item.startTime
        val end = SimpleDateFormat("yyyy-MM-dd").parse(SimpleDateFormat("yyyy-MM-dd").format(Date())).time + item.endTime
        // Only the part after the space (HH:mm) is kept. An offset past 24 hours therefore shows
        // the next day's clock time without its date.
        helper.setText(
            R.id.tv_time,
            "${SimpleDateFormat("yyyy-MM-dd HH:mm").format(start).split(" ")[1]}-${SimpleDateFormat("yyyy-MM-dd HH:mm").format(end).split(" ")[1]}"
        )

        val tvCode = helper.getView<TextView>(R.id.tv_time)
        tvCode.setOnClick {
            call.onItemAction("1", helper.adapterPosition)
        }
        // Both branches set a colour because rows are recycled. A view reused from a chosen row
        // would otherwise stay blue.
        if (item.choose) {
            tvCode.setBackgroundColor(mContext.resources.getColor(R.color.bg_blue_normal))
        } else {
            tvCode.setBackgroundColor(mContext.resources.getColor(R.color.white))
        }
    }
}
