/*
 * Shows chosen users by name, each with a delete area. Tapping that area reports an empty type and
 * the row's adapter position to callT, which handles any removal.
 */
package net.fenrevia.q5.adapter

import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnEmpUser

class AdapterProblemDoManShow(lsBn: List<BnEmpUser>, val callT: ItemActionListener) //泛型内为lsBn集合中的数据类型
    : BaseQuickAdapter<BnEmpUser, BaseViewHolder>(R.layout.item_product_show,lsBn) {
    override fun convert(helper: BaseViewHolder, item: BnEmpUser) {
        helper.setText(R.id.item_name, item.userName)
        val lyFu = helper.getView(R.id.item_show_delete) as LinearLayout

        ViewUtils.setOnClick(lyFu,object : Callback { override fun call() {
            // The position is read at tap time, so it stays correct after earlier rows are
            // removed.
            callT.onItemAction("",helper.adapterPosition)
        } })

    }
}
