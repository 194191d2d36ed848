/*
 * Binds delivery sign records into cards showing order numbers, consignee, address, a
 * piece/weight/volume summary and inbound and outbound times. A phone icon opens the dialer with
 * the consignee's number, or shows a toast when there is none. A quick-view button appears only
 * for orders in the TRANSFERED state and reports action "1" with the row position to
 * ItemActionListener.
 */
package net.fenrevia.q5.adapter

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.text.SimpleDateFormat
import net.fenrevia.libroot.util.setOnClick
import net.fenrevia.libroot.util.showToast
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnDeliverySignBean
import net.fenrevia.q5.util.TextJoiner

class AdapterDelivery(
    lsBn: MutableList<BnDeliverySignBean>,
    val call: ItemActionListener
) : BaseQuickAdapter<BnDeliverySignBean, BaseViewHolder>(R.layout.item_delivery, lsBn) {

    override fun convert(helper: BaseViewHolder, item: BnDeliverySignBean) {
        // A timestamp of 0 is treated as not set. It shows an empty string instead of a date at
        // the epoch.
        val inboundDatetime =
            if (item.inboundDatetime != 0L) SimpleDateFormat("MM-dd HH:mm:ss").format(item.inboundDatetime) else ""
        val odDatetime = if (item.odDatetime != 0L) SimpleDateFormat("MM-dd HH:mm:ss").format(item.odDatetime) else ""
        // When fewer pieces came in than were picked up, the picked-up count is added in brackets.
        // For example, inboundPcs 3 and puPcs 5 give "3(" plus the tv_j label and ":5)", followed
        // by the piece unit, the weight in KG and the volume in CBM.
        val pksStr = if (item.inboundPcs < item.puPcs) {
            "${item.inboundPcs}(${mContext.getString(R.string.tv_j)}:${item.puPcs})${mContext.getString(R.string.tv_jian)}/${item.daActual}KG/${item.daVolcbm}CBM"
        } else {
            "${item.inboundPcs}${mContext.getString(R.string.tv_jian)}/${item.daActual}KG/${item.daVolcbm}CBM"
        }
        // BaseViewHolder.setText returns the holder, which lets every field of the card be set in
        // one chain.
        helper.setText(R.id.tv_orderno, "${item.jobno}/${item.referenceno}/${item.refno}")
            ?.setText(R.id.tv_company, "${item.reCompany}/${item.reName}")
            ?.setText(R.id.tv_tel, item.reTel)
            ?.setText(R.id.tv_site, TextJoiner.joinNonEmpty(item.reCity, item.reCounty, item.reAddr))
            ?.setText(R.id.tv_order_nums, pksStr)
            ?.setText(R.id.tv_in_dataTime, inboundDatetime)
            ?.setText(R.id.tv_out_dataTime, odDatetime)

        val itemBt = helper.getView<Button>(R.id.layout_quick_view)
        val iv = helper.getView<ImageView>(R.id.iv_call)
        // Visibility is set in both branches, so a recycled card never keeps the button from an
        // earlier row.
        if (item.orderImState == "TRANSFERED") {
            itemBt.visibility = View.VISIBLE
        } else {
            itemBt.visibility = View.GONE
        }

        iv.setOnClick {
            if (!TextUtils.isEmpty(item.reTel)) {
                // ACTION_DIAL only opens the dialer with the number filled in and does not start
                // the call itself.
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:${item.reTel}")
                mContext.startActivity(intent)
            } else {
                showToast(mContext.getString(R.string.msg_tip_no_tel))
            }
        }

        itemBt.setOnClick {
            call.onItemAction("1", helper.adapterPosition)
        }
    }
}
