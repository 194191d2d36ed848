/*
 * Binds BnVipManAcc rows to item_vip_man1, showing a formatted time, the amount with its currency,
 * three counts, the write-off amount, the weight and the write-off state. Each row wires a copy
 * action that puts membershipArNo on the system clipboard. It also wires a click on
 * item_txt_man_request that forwards action "1" and the row position to the ItemActionListener.
 * Text colours and the status badge are chosen from writeoffState.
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
import net.fenrevia.q5.model.resp.BnVipManAcc
import java.text.SimpleDateFormat

class AdapterVipManAcc(lsBn: MutableList<BnVipManAcc>, val call: ItemActionListener) :
    BaseQuickAdapter<BnVipManAcc, BaseViewHolder>(R.layout.item_vip_man1, lsBn) {

    override fun convert(helper: BaseViewHolder, item: BnVipManAcc) {
        var cz : String
        // A null or zero membershipArDate shows an empty string. Any other value is formatted as
        // epoch milliseconds in the device's default time zone, as MM-dd HH:mm:ss with no year.
        cz = if (item.membershipArDate == null || item.membershipArDate == 0L ){
            ""
        }else{
            SimpleDateFormat("MM-dd HH:mm:ss")
                .format(item.membershipArDate)
        }

        // The amount and currency are joined with no separator, so an arCharge printing as 100
        // with arCur CNY shows 100CNY.
        helper
            .setText(R.id.item_txt_man_code, item.membershipArNo)
            ?.setText(R.id.item_txt_man_time, cz)
            ?.setText(R.id.item_txt_man_money, item.arCharge.toString() + item.arCur)
            ?.setText(R.id.item_txt_man_count, item.totalCou.toString())
            ?.setText(R.id.item_txt_man_count2, item.totalPc.toString())
            ?.setText(R.id.item_txt_man_count3, item.totalPcs.toString())
            ?.setText(R.id.item_txt_man_money_zh, item.writeoffCharge.toString())
            ?.setText(R.id.item_txt_man_weight, item.totalWeig.toString())
            ?.setText(R.id.item_txt_man_stat, item.writeoffStateName)

        val imgClose = helper.getView<ImageView>(R.id.item_img_cancel)
        val txtReq = helper.getView<TextView>(R.id.item_txt_man_request)
        val txtCash = helper.getView<TextView>(R.id.item_txt_man_money_zh)
        val txtCount = helper.getView<TextView>(R.id.item_txt_man_man)
        val txtStat = helper.getView<TextView>(R.id.item_txt_man_stat)

        // Copies membershipArNo as plain text with the label "simple text", replacing whatever was
        // on the clipboard, and then shows a toast.
        ViewUtils.setOnClick(imgClose, object : Callback {
            override fun call() {
                //复制
                val copyText = item.membershipArNo
                //获取剪贴板管理器：
                val cm = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // 创建普通字符型ClipData
                val mClipData = ClipData.newPlainText("simple text", copyText)
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData)
                ViewUtils.showToast("已复制到剪贴板")
            }
        })
        // The request view is set GONE on every binding; its listener reports action "1" with the
        // position read at tap time, not at bind time.
        txtReq.visibility = View.GONE
        ViewUtils.setOnClick(txtReq, object : Callback {
            override fun call() {
                call.onItemAction("1", helper.adapterPosition)
            }
        })

        // Only these three state strings are matched; any other value sets nothing here, so the
        // views keep their colours and badge from the layout or from a previous binding.
        when(item.writeoffState){
            "TOWRITEOFF" -> {
                txtCash.setTextColor(mContext.resources.getColor(R.color.black55))
                txtCount.setTextColor(mContext.resources.getColor(R.color.black55))
                txtStat.background = mContext.resources.getDrawable(R.drawable.shape_7c8725_12)
            }
            "PART_WRITEOFF" -> {
                txtCash.setTextColor(mContext.resources.getColor(R.color.blue_ss))
                txtCount.setTextColor(mContext.resources.getColor(R.color.blue_ss))
                txtStat.background = mContext.resources.getDrawable(R.drawable.shape_6f83b8_12)
            }
            "WIRTEOFFED" -> {
                txtCash.setTextColor(mContext.resources.getColor(R.color.green_ee))
                txtCount.setTextColor(mContext.resources.getColor(R.color.green_ee))
                txtStat.background = mContext.resources.getDrawable(R.drawable.shape_89c5c7_12)
            }
        }

    }
}
