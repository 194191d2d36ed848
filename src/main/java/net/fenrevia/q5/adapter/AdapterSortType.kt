/*
 * Shows sort options from simple table entries in item_check_type rows and reports taps on each
 * row's main layout to the given ItemActionListener. No selected state is drawn by this adapter.
 */
package net.fenrevia.q5.adapter

import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnSimpleTableBean

class AdapterSortType : BaseQuickAdapter<BnSimpleTableBean, BaseViewHolder> {
    val callback: ItemActionListener

    constructor(lsBn: MutableList<BnSimpleTableBean>, intenCallT: ItemActionListener) : super(R.layout.item_check_type, lsBn) {
        callback = intenCallT
    }

    override fun convert(helper: BaseViewHolder, item: BnSimpleTableBean) {
        helper.setText(R.id.text, item.fieldName)

        var logoIllMain = helper.getView<LinearLayout>(R.id.ll_main)

        ViewUtils.setOnClick(logoIllMain, object : Callback {
            override fun call() {
                // Every tap sends action "1" with the position read at tap time, so the index
                // stays correct after earlier rows are added or removed.
                callback.onItemAction("1", helper.getAdapterPosition())
            }
        })
    }
}
