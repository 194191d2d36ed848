/*
 * Renders bag scan results: the scanned number, outside order number and remark, each with its
 * label string in front, plus a status tag. The tag's text and background depend on whether the
 * scan succeeded. The only constructor is protected and takes no data list, so only subclasses can
 * create instances.
 */
package net.fenrevia.q5.adapter

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnBagScan

class AdapterScanBag : BaseQuickAdapter<BnBagScan, BaseViewHolder> {

    protected constructor() : super(0) {
    }

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: BnBagScan) {
        helper.setText(R.id.bag_no, mContext.resources.getString(R.string.bag_no_tag) + item.scanNo)
                ?.setText(R.id.save_no, mContext.resources.getString(R.string.outside_order_no) + item.referenceno)
                ?.setText(R.id.tips_result, mContext.resources.getString(R.string.remark) + item.remark)
        var itemStatus = helper.getView<TextView>(R.id.tips_stauts)
        var itemRemark = helper.getView<TextView>(R.id.tips_result)

        // The remark line is hidden only when remark is exactly empty; its text is still set
        // above, with the label prefix.
        if (item.remark == "") {
            itemRemark.setVisibility(View.GONE)
        } else {
            itemRemark.setVisibility(View.VISIBLE)
        }
        // Only state "Y" counts as success and gets the roundredtextcolor background. Any other
        // value, including null, shows the failure text on roundbluetextcolor.
        if (item.state == "Y") {
            itemStatus.setText(mContext.resources.getString(R.string.scanner_success))
            itemStatus.setBackgroundDrawable(mContext.resources.getDrawable(R.drawable.roundredtextcolor))
        } else {
            itemStatus.setText(mContext.resources.getString(R.string.scanner_fail))
            itemStatus.setBackgroundDrawable(mContext.resources.getDrawable(R.drawable.roundbluetextcolor))
        }

    }
}
