/*
 * Binds product query results to list rows: channel name, weight, agent, total price, author name
 * and other-fee rate, each formatted into its string resource template. The agent view is hidden
 * when agent is empty, and the copy icon puts a plain-text summary of the item on the system
 * clipboard and confirms with a toast.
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

class AdapterAPIQuery protected constructor() : BaseQuickAdapter<BnProductQueryResp, BaseViewHolder>(0) {


    /**
     * setText returns the holder, so each call chains onto the previous one; the prices get a "¥"
     * prefix and the other-fee sum a "/KG" suffix, e.g. 12.5 becomes "¥12.5/KG".
     */
    override fun convert(helper: BaseViewHolder, item: BnProductQueryResp) {
        helper.setText(R.id.tvTitle, item.channelName)?.setText(
            R.id.tvWeight,
            String.format(mContext.getString(R.string.product_q_p_item_weig), item.weig.toString())
        )?.setText(R.id.tvTcesum, String.format(mContext.getString(R.string.product_q_p_item_time), item.agent.toString()))
            ?.setText(
                R.id.tvPrice,
                String.format(mContext.getString(R.string.product_q_p_item_price), "¥" + item.totalChargeStandard)
            )?.setText(R.id.tvPrivate,
                String.format(mContext.getString(R.string.product_q_p_api), item.authorName.toString())
            )?.setText(
                R.id.tvPrivatePrice, "¥" + item.otherFeeUnitSum + "/KG")
        val tv = helper.getView<TextView>(R.id.tvTcesum)
        // INVISIBLE keeps the view's space in the layout, so rows line up whether or not an agent
        // value exists; both branches run because holders are reused.
        if(item.agent==""){
            tv.visibility= View.INVISIBLE
        }else{
            tv.visibility= View.VISIBLE
        }
        ViewUtils.setOnClick(helper.getView<ImageView>(R.id.ivCopy), object : Callback {
            override fun call() {
                val title = item.channelName
                val wei = String.format(mContext.getString(R.string.product_q_p_item_weig), item.weig)
                val price = String.format(
                    mContext.getString(R.string.product_q_p_item_price),
                    "¥" + item.totalChargeStandard
                )
                // The copied text joins title, weight, total price and the apibili label with the
                // other-fee sum on CRLF-separated lines; unlike the row, it leaves out the agent
                // and the author name.
                val copy =
                    "$title\r\n $wei \r\n总金额:$price\r\n ${mContext.getString(R.string.apibili)}${item.otherFeeUnitSum}"
                //获取剪贴板管理器：
                val cm = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // 创建普通字符型ClipData
                val mClipData = ClipData.newPlainText("simple text", copy)
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData)
                ViewUtils.showToast("已复制到剪贴板")
            }
        })
    }

}
