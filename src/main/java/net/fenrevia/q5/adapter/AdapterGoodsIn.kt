/*
 * Renders scan-in results: each row shows labelled scan and reference numbers, then a status tag
 * and an error line chosen by whether exceptionMsg is empty.
 */
package net.fenrevia.q5.adapter

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnGoodsInBean

class AdapterGoodsIn protected constructor() :
    BaseQuickAdapter<BnGoodsInBean, BaseViewHolder>(0) {

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: BnGoodsInBean) {

        helper.setText(R.id.tvInScanNo, "扫描单号：" + item.scanNo)
            ?.setText(R.id.tvInReferenceNo, "参考号码：" + item.referenceNo)
            ?.setText(R.id.tvErrorMsg, item.exceptionMsg)

        val status = helper.getView<TextView>(R.id.tvState)
        val errorMsg = helper.getView<TextView>(R.id.tvErrorMsg)

        // Only an exactly empty exceptionMsg counts as success, which hides the error line and
        // uses the ok tag; any other text shows the line with the error tag. Both branches set
        // text, visibility and background, so a recycled row never keeps the previous item's
        // state.
        if (item.exceptionMsg == "") {
            status.text = "成功"
            errorMsg.visibility = View.GONE
            status.setBackgroundDrawable(this.mContext.resources.getDrawable(R.drawable.scan_tag_ok))
        } else {
            status.text = "失败"
            errorMsg.visibility = View.VISIBLE
            status.setBackgroundDrawable(this.mContext.resources.getDrawable(R.drawable.scan_tag_error))
        }


    }
}
