/*
 * Builds each balance entry as a tappable tile that shows the amount and a currency label, and
 * reports taps to the listener passed in. The tile's highlight comes only from item.isClick, which
 * this adapter reads but never changes. The handler of action "1" must therefore update that flag
 * and refresh the list for the highlight to move.
 */
package net.fenrevia.q5.adapter

import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tencent.qcloud.tuicore.R
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.model.resp.BnVipManWaitMoney

public class AdapterVipManYuMoney(lsBn: List<BnVipManWaitMoney>,call: ItemActionListener) : BaseQuickAdapter<BnVipManWaitMoney, BaseViewHolder>(
    R.layout.item_vip_manager_yu_query,lsBn) {


    val callback = call
    override fun convert(helper: BaseViewHolder, item: BnVipManWaitMoney) {

        helper.setText(R.id.tv_bal_value,item.balance.toString())
        val money =helper.getView<TextView>(R.id.tv_bal_value)
        val moneyStr =helper.getView<TextView>(R.id.tv_bal_cny)
        val moneylayout =helper.getView<LinearLayout>(R.id.layout_bal)
        // The site's standard currency gets the localized label; any other currency shows its raw
        // balanceCur text.
        if (item.balanceCur == ApiClient.getInfoSite().standardCur){
            moneyStr.setText(mContext.getString(R.string.st_func_moneyrmb))
        }else {
            moneyStr.setText(item.balanceCur)
        }

        // Both branches set colors and background, so a recycled tile never keeps the look of the
        // entry it showed before.
        if (item.isClick){
            money.setTextColor(mContext.getColor(R.color.white))
            moneyStr.setTextColor(mContext.getColor(R.color.white))
            moneylayout.setBackground(mContext.resources.getDrawable(R.drawable.shape_bg_theme_n))
        }else{
            money.setTextColor(mContext.getColor(R.color.st_btn_theme))
            moneyStr.setTextColor(mContext.getColor(R.color.st_btn_theme))
            moneylayout.setBackground(mContext.resources.getDrawable(R.drawable.x_bg_btn_theme_line_white))
        }
        ViewUtils.setOnClick(moneylayout, object : Callback {
            override fun call() {
                // The position is read when the tap happens, not when the row is bound, so it
                // follows later moves of the row. It can be -1 (NO_POSITION) while the row is
                // being removed.
                callback.onItemAction("1",helper.adapterPosition)
            }

        })

    }
}
