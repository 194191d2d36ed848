/*
 * Binds channel quote results into item_qudao_query rows. It uses the same response type as the
 * product query list but shows the channel code and name in place of the product ones. Each row
 * also shows the delivery agent, and a copy icon puts a text summary on the clipboard. There is no
 * logo or self-support badge here.
 */
package net.fenrevia.q5.adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnProductQueryResp

class AdapterQudaoQuery : BaseQuickAdapter<BnProductQueryResp, BaseViewHolder> {

    constructor(lsBn: MutableList<BnProductQueryResp>) : super(R.layout.item_qudao_query, lsBn)

    override fun convert(helper: BaseViewHolder, item: BnProductQueryResp) {
        helper.setText(R.id.code_tv, item.channelCode)
                ?.setText(R.id.standard_tv, String.format(mContext.getString(R.string.product_q_p_item_weig), (item.weig.toString())))
                ?.setText(R.id.agent_tv, String.format(mContext.getString(R.string.product_q_p_item_time), item.agent.toString()))
                ?.setText(R.id.product_name_tag, item.channelName.toString())
                ?.setText(R.id.total_tv, String.format(mContext.getString(R.string.product_q_p_item_price), "¥" + item.totalChargeStandard))
                ?.setText(R.id.delivery_tv, String.format(mContext.getString(R.string.product_q_qd_item_daili), (item.deliveryAgentName + "/" + item.deliveryAgentCode)))
                ?.setText(R.id.other_identity_cost, "¥" + item.otherFeeUnitSum + "/KG")
        val itemTime = helper.getView<TextView>(R.id.agent_tv)
        // An empty agent uses INVISIBLE rather than GONE, so the row keeps its layout.
        if (item.agent == "") {
            itemTime.setVisibility(View.INVISIBLE)
        } else {
            itemTime.setVisibility(View.VISIBLE)

        }

        ViewUtils.setOnClick(helper.getView<ImageView>(R.id.copy_img), object : Callback {
            override fun call() {
                // The clipboard summary starts with channelCode rather than productCode, and it is
                // put together only when the icon is tapped.
                val str = item.channelCode + "\r\n " + String.format(mContext.getString(R.string.product_q_p_item_weig), item.weig) + " \r\n" +
                        "总金额:" + String.format(mContext.getString(R.string.product_q_p_item_price), "¥" + item.totalChargeStandard) + "\r\n " + mContext.getString(R.string.item_price) + item.otherFeeUnitSum
                var cmb = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cmb.primaryClip = ClipData.newPlainText("simple text", str)
                ViewUtils.showToast("已复制到剪贴板")
            }
        })
    }
}
