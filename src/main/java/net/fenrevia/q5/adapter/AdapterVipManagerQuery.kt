/*
 * Renders one member per row of a query list: name, account, phone, state, days since last
 * delivery, arrears and balances. Three sections report action keys "1", "2" and "3" with the row
 * position to the listener, and the phone row opens the dialer. Colors and badges come from the
 * estimated balance sign, the config and intercept flags, and membershipState. Any occurrence of
 * item.tag in name, account or phone is then painted red.
 */
package net.fenrevia.q5.adapter

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnVipManager
import java.util.Date

public class AdapterVipManagerQuery(lsBn: List<BnVipManager>,call: ItemActionListener) : BaseQuickAdapter<BnVipManager, BaseViewHolder>(R.layout.item_mag_query_vip_list,lsBn) {

    val callback = call
    override fun convert(helper: BaseViewHolder, item: BnVipManager) {
        // The day label stays blank when lastDeliDatetime is 0.
        var str =""
        if (item.lastDeliDatetime!=0L){
            // The elapsed milliseconds are divided by 86,400,000 to give whole days. Less than one
            // full day shows the "not" string. A future timestamp gives a negative quotient, which
            // also lands here.
            if (((Date().time-item.lastDeliDatetime)/(24*3600*1000))<1){
                str=mContext.getString(R.string.vip_man_cust_days_not)
            }else {

                // Whole multiples of a day print as they are, and any remainder rounds up. For
                // example, 3 days exactly prints 3, while 1.5 days (129,600,000 ms) gives quotient
                // 1 with a remainder and prints 2.
                if ((Date().time-item.lastDeliDatetime)%(24*3600*1000)==0L) {
                    str=String.format(mContext.getString(R.string.vip_man_cust_days), (Date().time-item.lastDeliDatetime)/(24*3600*1000))
                } else {
                    str=String.format(mContext.getString(R.string.vip_man_cust_days), (Date().time-item.lastDeliDatetime)/(24*3600*1000)+1)

                }
            }
        }
        // Numeric fields are shown with plain toString, so no currency or decimal formatting is
        // applied here.
        helper.setText(R.id.item_query_tv_account_name,item.membershipName)
            ?.setText(R.id.item_query_tv_account,item.membershipAccount)
            ?.setText(R.id.item_query_tv_tel,item.membershipTel)
            ?.setText(R.id.item_query_tv_status,item.membershipStateName)
            ?.setText(R.id.item_query_tv_type,item.msgroupName)
            ?.setText(R.id.item_query_tv_day,str)
            ?.setText(R.id.item_query_tv_await,item.toarArrears.toString())
            ?.setText(R.id.item_query_tv_deliver_send,item.aredArrears.toString())
            ?.setText(R.id.item_query_tv_money,item.balance.toString())
            ?.setText(R.id.item_query_tv_money1,item.estimatedBalance.toString())
            ?.setText(R.id.item_query_tv_usable,item.usableBalance.toString())

        var tvName = helper.getView<TextView>(R.id.item_query_tv_account_name)
        var tvCountName = helper.getView<TextView>(R.id.item_query_tv_account)
        var tvTelName = helper.getView<TextView>(R.id.item_query_tv_tel)
        var tvStatus = helper.getView<TextView>(R.id.item_query_tv_status)
        var layout_tel = helper.getView<LinearLayout>(R.id.item_ll_tel)
        var layout_await = helper.getView<LinearLayout>(R.id.layout_await)
        var layout_deliver = helper.getView<LinearLayout>(R.id.layout_deliver)
        var layout_money = helper.getView<LinearLayout>(R.id.layout_money)
        var tvMoney =helper.getView<TextView>(R.id.item_query_tv_money_title)
        var tvMoney1 =helper.getView<TextView>(R.id.item_query_tv_money1)
        var tvMoneyStatus =helper.getView<TextView>(R.id.item_query_tv_money_status)

        var imTel = helper.getView<ImageView>(R.id.im_tel)


        // Each section sends a fixed key: "1" for awaiting arrears, "2" for delivered arrears, "3"
        // for balance. The position is read at tap time.
        ViewUtils.setOnClick(layout_await, object : Callback {
            override fun call() {
                callback.onItemAction("1",helper.adapterPosition)

            }

        })
        ViewUtils.setOnClick(layout_deliver, object : Callback {
            override fun call() {
                callback.onItemAction("2",helper.adapterPosition)

            }

        })
        ViewUtils.setOnClick(layout_money, object : Callback {
            override fun call() {
                callback.onItemAction("3",helper.adapterPosition)

            }

        })


        // The icon is hidden only for an exactly empty string. The row stays tappable and falls
        // through to the toast below.
        if (item.membershipTel==""){
            imTel.visibility=View.GONE

        }else{
            imTel.visibility=View.VISIBLE
        }

        ViewUtils.setOnClick(layout_tel, object : Callback {
            override fun call() {
                if (!TextUtils.isEmpty(item.membershipTel)){
                    // ACTION_DIAL only opens the dialer with the number filled in. It does not
                    // place the call, so no call permission is involved.
                    var intent = Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:"+item.membershipTel));
                    mContext.startActivity(intent);
                }else{
                    ViewUtils.showToast(mContext.getString(R.string.st_tel_nul))

                }

            }

        })

        // Zero counts as non-negative and takes the money color; only a negative estimate switches
        // to the theme color.
        if (item.estimatedBalance>=0) {
            tvMoney.setTextColor(mContext.getColor(R.color.st_col_money))
            tvMoney1.setTextColor(mContext.getColor(R.color.st_col_money))
        }else{
            tvMoney.setTextColor(mContext.getColor(R.color.irl_theme))
            tvMoney1.setTextColor(mContext.getColor(R.color.irl_theme))
        }

        // If config is "Y" and intercept is "Y", the badge is yellow "frozen". If config is "Y"
        // with any other intercept, it is green. Any config other than "Y" gives red, whatever
        // intercept is.
        if (item.config=="Y"){
            if (item.intercept=="Y"){
                tvMoneyStatus.setBackground(mContext.resources.getDrawable(R.drawable.shape_bg_corners_yellow))
                tvMoneyStatus.setText(mContext.getString(R.string.mag_mag_forzen))
            }else{
                tvMoneyStatus.setBackground(mContext.resources.getDrawable(R.drawable.shape_bg_corners_green))
                tvMoneyStatus.setText(mContext.getString(R.string.mag_mag_fayun))
            }
        }else{
            tvMoneyStatus.setBackground(mContext.resources.getDrawable(R.drawable.shape_bg_corners_red))
            tvMoneyStatus.setText(mContext.getString(R.string.mag_mag_unfayun))
        }


    // States other than these three set no background here.
    when (item.membershipState) {
        "FORMAL" ->{
            tvStatus.setBackground(mContext.resources.getDrawable(R.drawable.shape_bg_corners_green))
        }
        "TEMP" ->{
            tvStatus.setBackground(mContext.resources.getDrawable(R.drawable.shape_bg_corners_red))
        }
        "DEACTIVATE" -> tvStatus.setBackground(mContext.resources.getDrawable(R.drawable.shape_bg_corners_gry))
    }
        // indexOf marks only the first match, and the span text replaces the plain text set above.
        // For example, name "Li Wei" with tag "Wei" gives start 3 and end 6.
        if (item.membershipName.contains(item.tag)) {
            val s1 = SpannableString(item.membershipName)
            val startIndex = item.membershipName.indexOf(item.tag)
            val endIndex = startIndex + item.tag.length
            s1.setSpan(ForegroundColorSpan(Color.RED), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvName.setText(s1)
        }
        // The account and phone fields get the same first-match highlighting.
        if (item.membershipAccount.contains(item.tag)) {
            val s1 = SpannableString(item.membershipAccount)
            val startIndex = item.membershipAccount.indexOf(item.tag)
            val endIndex = startIndex + item.tag.length
            s1.setSpan(ForegroundColorSpan(Color.RED), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvCountName.setText(s1)
        }
        if (item.membershipTel.contains(item.tag)) {
            val s1 = SpannableString(item.membershipTel)
            val startIndex = item.membershipTel.indexOf(item.tag)
            val endIndex = startIndex + item.tag.length
            s1.setSpan(ForegroundColorSpan(Color.RED), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvTelName.setText(s1)

        }
    }
}
