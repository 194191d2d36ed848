/*
 * Binds each BnOrderRespBean in the list to one ly_order_item row and turns its fields into the
 * row's texts, icons and labels. convert first fills every text in one chained setText call. It
 * then overwrites the status, amount, piece and weight texts according to orderState, and sets the
 * secondary label from the two problem flags. Three icons copy the job, reference and ref numbers
 * to the clipboard. A tap on the row sends action "0" and the row position to the
 * ItemActionListener passed in, which decides what happens next.
 */
package net.fenrevia.q5.adapter

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnOrderRespBean
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The list passed in becomes BaseQuickAdapter's data, and call receives every row tap.
 */
class AdapterOrder(lsBn: MutableList<BnOrderRespBean>, val call: ItemActionListener) : BaseQuickAdapter<BnOrderRespBean, BaseViewHolder>(R.layout.ly_order_item, lsBn) {

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: BnOrderRespBean) {
        // Both formats are created on every bind and use the device locale; they differ only in
        // whether the year is printed.
        val formatFull = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()) // 完整日期格式
        val formatMonthDay = SimpleDateFormat("MM-dd", Locale.getDefault()) // 只显示月-日的格式

        // 获取当前日期
        val currentDate = Calendar.getInstance().time // 获取当前日期

        // 获取 orderDatetime
        val orderDate: Date = item.orderDatetime // 从 Bean 中获取 orderDatetime

        // 创建两个 Calendar 实例，用于进行年份比较
        val calendarCurrent = Calendar.getInstance()
        calendarCurrent.time = currentDate

        val calendarItem = Calendar.getInstance()
        calendarItem.time = orderDate

        // Only the year is compared. An order from the current calendar year shows month and day
        // only; one from any other year, earlier or later, shows the full date with the year.
        val time = if (calendarCurrent.get(Calendar.YEAR) == calendarItem.get(Calendar.YEAR)) {
            // 如果年份相同，显示月-日格式
            formatMonthDay.format(orderDate)
        } else {
            // 如果年份不同，显示完整日期
            formatFull.format(orderDate)
        }

        //添加数据
        helper.setText(R.id.tv_status, item.orderState)?.setText(R.id.tv_num, item.jobno)
            ?.setText(R.id.tv_num_can, item.referenceno)?.setText(R.id.tv_num_tran, item.refno)
            ?.setText(R.id.tv_num_cus, item.productCode)?.setText(R.id.tv_sour, item.withStatName)
            ?.setText(R.id.tv_total_item, item.puPcs.toString())?.setText(R.id.tv_sour_to, item.destName)
            ?.setText(R.id.tv_total_weight, item.puWeig.toString())?.setText(R.id.tv_shouid, item.membershipAccount + "/" + item.membershipName)
            ?.setText(R.id.tv_date, time)

        //定义变量
        val tvMoney = helper.getView<TextView>(R.id.tv_money)
        val tvStatus = helper.getView<TextView>(R.id.tv_status)
        val tvStatus2 = helper.getView<TextView>(R.id.tv_status2)
        val tvPcs = helper.getView<TextView>(R.id.tv_total_item)
        val tvWeig = helper.getView<TextView>(R.id.tv_total_weight)
        val imJob = helper.getView<ImageView>(R.id.im_job_num)
        val imCan = helper.getView<ImageView>(R.id.im_can_num)
        val imTrans = helper.getView<ImageView>(R.id.im_tran_num)
        val lyOp = helper.getView<LinearLayout>(R.id.ll_order_item_click)

        // Rows are recycled, so each icon is set to visible or gone explicitly on every bind. An
        // empty number hides its copy icon, so that icon can't be tapped for that row.
        if (item.jobno == "") {
            imJob.visibility = View.GONE
        } else {
            imJob.visibility = View.VISIBLE
        }
        if (item.referenceno == "") {
            imCan.visibility = View.GONE
        } else {
            imCan.visibility = View.VISIBLE
        }
        if (item.refno == "") {
            imTrans.visibility = View.GONE
        } else {
            imTrans.visibility = View.VISIBLE
        }
        // Each handler reads the field from the item bound to this row, copies it to the system
        // clipboard as plain text and shows a confirmation toast. The three handlers differ only
        // in which field they copy.
        ViewUtils.setOnClick(imJob) {
            val numCopy = item.jobno
            // 获取剪切板管理器
            val cm: ClipboardManager = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // 设置内容到剪切板
            cm.setPrimaryClip(ClipData.newPlainText("simple text", numCopy))
            ViewUtils.showToast("已复制到剪贴板")
        }

        ViewUtils.setOnClick(imCan) {
            val numCopy = item.referenceno
            // 获取剪切板管理器
            val cm: ClipboardManager = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // 设置内容到剪切板
            cm.setPrimaryClip(ClipData.newPlainText("simple text", numCopy))
            ViewUtils.showToast("已复制到剪贴板")
        }

        ViewUtils.setOnClick(imTrans) {
            val numCopy = item.refno
            // 获取剪切板管理器
            val cm: ClipboardManager = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // 设置内容到剪切板
            cm.setPrimaryClip(ClipData.newPlainText("simple text", numCopy))
            ViewUtils.showToast("已复制到剪贴板")
        }

        //根据状态设置显示
        when (item.orderState) {
            "" -> {
                // An empty state blanks the status and collapses the amount with GONE, while TOPU
                // and TOPR use INVISIBLE so the amount keeps its space. The empty state, and any
                // state not listed, keeps the raw orderState text and the bare piece and weight
                // numbers from the chained setText above.
                tvStatus.text = ""
                tvMoney.visibility = View.GONE
                tvMoney.text = ""
            }
            "TOPU" -> {
                tvStatus.text = "待收货"
                tvMoney.visibility = View.INVISIBLE
                tvMoney.text = ""
                // TOPU and TOPR show predPcs and predWeig; the other named states show puPcs and
                // puWeig instead, each with its unit suffix.
                tvPcs.text = item.predPcs.toString() + "件"
                tvWeig.text = item.predWeig.toString() + "KG"
            }
            "PUED" -> {
                // This state and every state below it show the amount from arTotalCharge, prefixed
                // with the yuan sign.
                tvStatus.text = "已收货"
                tvMoney.visibility = View.VISIBLE
                tvMoney.text = "¥" + item.arTotalCharge
                tvPcs.text = item.puPcs.toString() + "件"
                tvWeig.text = item.puWeig.toString() + "KG"
            }
            "TOPR" -> {
                tvStatus.text = "待预报"
                tvMoney.visibility = View.INVISIBLE
                tvMoney.text = ""
                tvPcs.text = item.predPcs.toString() + "件"
                tvWeig.text = item.predWeig.toString() + "KG"
            }
            "OKED" -> {
                tvStatus.text = "已签收"
                tvMoney.visibility = View.VISIBLE
                tvMoney.text = "¥" + item.arTotalCharge
                tvPcs.text = item.puPcs.toString() + "件"
                tvWeig.text = item.puWeig.toString() + "KG"
            }
            "DAED" -> {
                tvStatus.text = "已出货"
                tvMoney.visibility = View.VISIBLE
                tvMoney.text = "¥" + item.arTotalCharge
                tvPcs.text = item.puPcs.toString() + "件"
                tvWeig.text = item.puWeig.toString() + "KG"
            }
            "CANCELED" -> {
                tvStatus.text = "已取消"
                tvMoney.visibility = View.VISIBLE
                tvMoney.text = "¥" + item.arTotalCharge
                tvPcs.text = item.puPcs.toString() + "件"
                tvWeig.text = item.puWeig.toString() + "KG"
            }
            "RTED" -> {
                tvStatus.text = "已退件"
                tvMoney.visibility = View.VISIBLE
                tvMoney.text = "¥" + item.arTotalCharge
                tvPcs.text = item.puPcs.toString() + "件"
                tvWeig.text = item.puWeig.toString() + "KG"
            }
            else -> {
            }
        }
        //港后港前判断
        if (!item.problem && !item.problemAfter) {
            // The label is hidden only when both flags are false. When both are true, the
            // problemAfter text is assigned last and wins.
            tvStatus2.visibility = View.GONE
        } else {
            tvStatus2.visibility = View.VISIBLE
            if (item.problem) {
                tvStatus2.text = "港前"
            }
            if (item.problemAfter) {
                tvStatus2.text = "港后"
            }
        }

        //点击事件
        ViewUtils.setOnClick(lyOp) {
            // adapterPosition is read when the tap happens, not when the row was bound, so it
            // follows the row if items move.
            call.onItemAction("0", helper.adapterPosition)
        }
    }
}
