/*
 * Binds BnVipManAcc rows to item_vip_man2, showing charge, a formatted puDatetime, jobno and
 * ardedName.
 */
package net.fenrevia.q5.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnVipManAcc
import java.text.SimpleDateFormat

class AdapterVipManWait(lsBn: MutableList<BnVipManAcc>) :
    BaseQuickAdapter<BnVipManAcc, BaseViewHolder>(R.layout.item_vip_man2, lsBn) {

    override fun convert(helper: BaseViewHolder, item: BnVipManAcc) {
        var cz : String
        // A zero puDatetime gives an empty date. Any other value is treated as epoch milliseconds
        // and shown as MM-dd HH:mm:ss in the default time zone.
        cz = if (item.puDatetime == 0L ){
            ""
        }else{
            SimpleDateFormat("MM-dd HH:mm:ss")
                .format(item.puDatetime)
        }

        helper.setText(R.id.item_txt_man_money, item.charge.toString())
            ?.setText(R.id.item_txt_man2_date, cz)
            ?.setText(R.id.item_txt_man_code, item.jobno.toString())
            ?.setText(R.id.item_txt_man2_type, item.ardedName.toString())
    }
}
