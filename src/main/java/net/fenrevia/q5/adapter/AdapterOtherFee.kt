/*
 * Binds each ChargeStandard to an item_other_fee row. The row shows the fee name, the charge
 * followed by a space and its currency, and the formula text.
 */
package net.fenrevia.q5.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.ChargeStandard

class AdapterOtherFee(lsBn: MutableList<ChargeStandard>) : BaseQuickAdapter<ChargeStandard, BaseViewHolder>(R.layout.item_other_fee, lsBn) {

    override fun convert(helper: BaseViewHolder, item: ChargeStandard) {
        //费用名称、金额、公式
        helper.setText(R.id.itemFee, item.ardedName)
            ?.setText(R.id.itemMoney, item.charge + " " + item.chargeCur)
            ?.setText(R.id.itemGongshi, item.formula)
    }
}
