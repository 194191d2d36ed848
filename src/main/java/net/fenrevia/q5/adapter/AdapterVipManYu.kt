/*
 * Binds BnVipManAcc transaction rows to item_vip_man3, showing sourceNo, the time, the type name,
 * the remark, lastBalance, occurCharge and currentBalance. The type label gets a badge chosen by
 * accountTransactionType.
 */
package net.fenrevia.q5.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnVipManAcc
import java.text.SimpleDateFormat

class AdapterVipManYu(lsBn : MutableList<BnVipManAcc>) :
    BaseQuickAdapter<BnVipManAcc, BaseViewHolder>(R.layout.item_vip_man3, lsBn) {
    override fun convert(helper: BaseViewHolder, item: BnVipManAcc) {
        var cz : String
        // A null or zero transactionDatetime leaves the time blank; otherwise it is formatted from
        // epoch milliseconds with the pattern MM-dd HH:mm:ss.
        cz = if (item.transactionDatetime == null || item.transactionDatetime == 0L ){
            ""
        }else{
            SimpleDateFormat("MM-dd HH:mm:ss")
                .format(item.transactionDatetime)
        }
        helper.setText(R.id.item_txt_man_code, item.sourceNo.toString())
            ?.setText(R.id.item_txt_man2_date, cz)
            ?.setText(R.id.item_txt_man3_type, item.accountTransactionTypeName.toString())
            ?.setText(R.id.item_txt_man3_remark, item.remark.toString())
            ?.setText(R.id.item_txt_man3_money, item.lastBalance.toString())
            ?.setText(R.id.item_txt_man3_amount, item.occurCharge.toString())
            ?.setText(R.id.item_txt_man3_end_money, item.currentBalance.toString())

        val txtMoney = helper.getView<TextView>(R.id.item_txt_man3_type)
        // Only the exact string RECHARGE gets the first badge; every other type, including null,
        // gets the second.
        if (item.accountTransactionType == "RECHARGE"){
            txtMoney.background = mContext.resources.getDrawable(R.drawable.shape_6f83b8_12)
        }else{
            txtMoney.background = mContext.resources.getDrawable(R.drawable.shape_7c8725_12)
        }
    }
}
