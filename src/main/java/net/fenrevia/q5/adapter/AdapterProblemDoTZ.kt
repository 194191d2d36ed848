/*
 * Lists users as checkboxes labelled with the name, shows the user number beside each, and sets
 * every box from item.isCheck on each bind.
 */
package net.fenrevia.q5.adapter

import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnEmpUser

class AdapterProblemDoTZ(lsBn: List<BnEmpUser>, val intenCallT: ItemActionListener) //泛型内为lsBn集合中的数据类型
    : BaseQuickAdapter<BnEmpUser, BaseViewHolder>(R.layout.item_dialog_tz,lsBn) {
    override fun convert(helper: BaseViewHolder, item: BnEmpUser) {
        helper.setText(R.id.item_name, item.userName)
        helper.setText(R.id.item_code, item.userNo)
        val itemName = helper.getView(R.id.item_name) as CheckBox
        itemName.isChecked = item.isCheck
        // The tap only reports the position while the box toggles itself. The listener must update
        // isCheck, or the next bind resets the box.
        itemName.setOnClickListener {
            intenCallT.onItemAction("",helper.adapterPosition)
        }
    }
}
