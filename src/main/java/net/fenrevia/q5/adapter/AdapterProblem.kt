/*
 * Binds one problem record to each list row. The order, reference and transfer numbers, status,
 * remark, handler, member and creation time go into text views. Each of the three numbers has a
 * copy icon that is hidden when the number is empty; tapping an icon puts that number on the
 * system clipboard and shows a toast. Tapping the detail area reports action "0" and the row's
 * adapter position to the listener given at construction. Status and stage codes are turned into
 * fixed Chinese labels here, not taken from the record.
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
import java.text.SimpleDateFormat
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnProblemRespBean

/**
 * call is the only outlet for taps on the detail area. It receives a position rather than the
 * item, so the receiver must index into the same list this adapter shows.
 */
class AdapterProblem(lsBn: List<BnProblemRespBean>, val call: ItemActionListener) //泛型内为lsBn集合中的数据类型
    : BaseQuickAdapter<BnProblemRespBean, BaseViewHolder>(R.layout.item_problem,lsBn) {

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: BnProblemRespBean) {
        // A new formatter is built on every bind. It prints a four-digit year, then month and day,
        // then 24-hour hour and minute, with no seconds.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val time = format.format(item.createDatetime)
        helper.setText(R.id.item_problem_jobno, item.jobno)
            ?.setText(R.id.tv_org, item.referenceno)
            ?.setText(R.id.tv_product, item.refno)
            ?.setText(R.id.tv_proState,mContext.getString(R.string.problem_state)+item.problemStatusName)
            ?.setText(R.id.tv_proType, item.problemRemark)
            ?.setText(R.id.tv_proProblem,item.handleUserName)
            ?.setText(R.id.tv_proMan,"${item.membershipAccount}/${item.membershipName}")
            ?.setText(R.id.tv_proTime,time)

        val tvStatus = helper.getView(R.id.tv_problem_status) as TextView
        val tvStatus2 = helper.getView(R.id.tv_problem_status_task) as TextView
        val imJob = helper.getView(R.id.item_problem_status_img) as ImageView
        val imCan = helper.getView(R.id.item_problem_can_img) as ImageView
        val imTrans = helper.getView(R.id.item_problem_trans_img) as ImageView
        val lyDetail = helper.getView(R.id.item_problem_ly_detail) as LinearLayout


        // Only an exactly empty string hides an icon. Visibility is set in both branches because
        // row views are reused and would otherwise keep the previous row's state.
        if(item.jobno == ""){
            imJob.visibility = View.GONE
        }else imJob.visibility = View.VISIBLE
        if(item.referenceno == ""){
            imCan.visibility = View.GONE
        }else imCan.visibility = View.VISIBLE
        if(item.refno == ""){
            imTrans.visibility = View.GONE
        }else imTrans.visibility = View.VISIBLE

        //订单号复制
        ViewUtils.setOnClick(imJob,object: Callback{
            // The three handlers differ only in which field they copy. Each one reads from the
            // item captured in this bind, and the toast text says the value was copied to the
            // clipboard.
            override fun call() {
                val c = item.jobno
                val cmb: ClipboardManager = mContext
                    .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cmb.primaryClip = ClipData.newPlainText("simple text", c)
                ViewUtils.showToast("已复制到剪贴板")
            }
        })
        //参考号复制
        ViewUtils.setOnClick(imCan,object: Callback{
            override fun call() {
                val c = item.referenceno
                val cmb: ClipboardManager = mContext
                    .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cmb.primaryClip = ClipData.newPlainText("simple text", c)
                ViewUtils.showToast("已复制到剪贴板")
            }
        })
        //转单号复制
        ViewUtils.setOnClick(imTrans,object: Callback{
            override fun call() {
                val c = item.refno
                val cmb: ClipboardManager = mContext
                    .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cmb.primaryClip = ClipData.newPlainText("simple text", c)
                ViewUtils.showToast("已复制到剪贴板")
            }
        })

        //问题状态
        when(item.problemState){
            //"待处理"
            "TOPROCESS" ->{
                // Only TOPROCESS, PROCESSING and PROCESSED set a label, meaning pending, in
                // progress and processed.
                tvStatus.text = "待处理"
            }
            //"处理中"
            "PROCESSING" ->{
                tvStatus.text = "处理中"
            }
            //"已处理"
            "PROCESSED" ->{
                tvStatus.text = "已处理"
            }
        }

        //作业状态
        if(item.problemStage == ""){
            // An empty stage hides the stage label. Any other value shows it, and BEFORE and AFTER
            // set the text to before port and after port.
            tvStatus2.visibility = View.GONE
        }
        else{
            tvStatus2.visibility = View.VISIBLE
            if(item.problemStage == "BEFORE")  tvStatus2.text = "港前"
            if(item.problemStage == "AFTER")  tvStatus2.text = "港后"
        }

        ViewUtils.setOnClick(lyDetail, object : Callback {
            override fun call() {
                // The position is read when the tap happens, not at bind time, so it follows later
                // inserts or removals.
                call.onItemAction("0",helper.adapterPosition)
            }
        })
    }
}
