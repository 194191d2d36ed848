/*
 * Lists BnLocalChange entries in item_currency_name rows and marks chosen ones by swapping two
 * colours. A row whose choose flag is true gets a colorPrimary background with white text, and
 * every other row gets a white background with colorPrimary text.
 */
package net.fenrevia.q5.adapter

import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnLocalChange

class AdapterLocalChange(lsBn: MutableList<BnLocalChange>) : BaseQuickAdapter<BnLocalChange, BaseViewHolder>(R.layout.item_currency_name, lsBn) {

    override fun convert(helper: BaseViewHolder, item: BnLocalChange) {
        helper.setText(R.id.tv_local_name, item.localName)
        val ll = helper.getView<LinearLayout>(R.id.ll)
        val tv1 = helper.getView<TextView>(R.id.tv_local_name)
        // Both the background and the text colour are set in each branch, so a row reused after
        // showing a chosen item goes back to the plain look.
        if (item.choose) {
            ll.setBackgroundColor(mContext.resources.getColor(R.color.colorPrimary))
            tv1.setTextColor(mContext.resources.getColor(R.color.white))
        } else {
            ll.setBackgroundColor(mContext.resources.getColor(R.color.white))
            tv1.setTextColor(mContext.resources.getColor(R.color.colorPrimary))
        }
    }

}
