/*
 * Shows remark type tabs whose selection state lives in each item's click flag. Tapping a tab only
 * reports it to the ItemActionListener; this adapter never changes the flags, so the indicator
 * moves only after they are updated and the list is refreshed.
 */
package net.fenrevia.q5.adapter

import android.view.View
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnProDetailRemarkResp

class AdapterRemarkType : BaseQuickAdapter<BnProDetailRemarkResp, BaseViewHolder> {
    val callback: ItemActionListener

    constructor(lsBn: MutableList<BnProDetailRemarkResp>, call: ItemActionListener) : super(R.layout.item_remark_type, lsBn) {
        this.callback = call
    }

    override fun convert(helper: BaseViewHolder, item: BnProDetailRemarkResp) {
        helper.setText(R.id.text, item.quoteRemarkTypeName)
        var itemLine = helper.getView<View>(R.id.ll_check)
        var logoRemarkType = helper.getView<LinearLayout>(R.id.ll_remark_type)
        // Both branches set visibility because rows are recycled and would otherwise keep the
        // previous item's indicator.
        if (item.click) {
            itemLine.setVisibility(View.VISIBLE)
        } else {
            itemLine.setVisibility(View.GONE)
        }
        ViewUtils.setOnClick(logoRemarkType, object : Callback {
            override fun call() {
                // The position is read when the tab is tapped rather than when it is bound, so it
                // follows any later inserts or removals.
                callback.onItemAction("1", helper.getAdapterPosition())
            }
        })
    }
}
