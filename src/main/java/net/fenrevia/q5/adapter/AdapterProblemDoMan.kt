/*
 * Fills each row of a user list with the user's name and user number. Rows get no click handling
 * here.
 */
package net.fenrevia.q5.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnEmpUser

class AdapterProblemDoMan(lsBn: List<BnEmpUser>) //泛型内为lsBn集合中的数据类型
    : BaseQuickAdapter<BnEmpUser, BaseViewHolder>(R.layout.item_dialog_item_do_man,lsBn) {
    override fun convert(helper: BaseViewHolder, item: BnEmpUser) {
        helper.setText(R.id.item_name, item.userName)
        helper.setText(R.id.item_code, item.userNo)
    }
}
