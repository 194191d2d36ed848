/*
 * Shows BnVipCf search results and marks the search text in red. Each binding first sets plain
 * name, account and phone text. Then, for each of these three fields that contains item.tag, it
 * replaces the text with a SpannableString whose first match is coloured red. The tag is read from
 * each item, so the adapter keeps no separate search state.
 */
package net.fenrevia.q5.adapter

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnVipCf

internal class AdapterVipCfQuery(lsBn : MutableList<BnVipCf>) :
    BaseQuickAdapter<BnVipCf, BaseViewHolder>(
    R.layout.item_vip_sel_query,
    lsBn
) {
    override fun convert(helper: BaseViewHolder, item: BnVipCf) {
        // Setting plain text first matters on recycled rows, because a field that no longer
        // matches would otherwise keep the red span from a previous binding.
        helper.setText(R.id.item_txt_z1, item.membershipName)?.setText(
            R.id.item_txt_man_code,
            item.membershipAccount
        )?.setText(R.id.item_txt_z3, item.membershipTel)

        val txt1 = helper.getView<TextView>(R.id.item_txt_z1)
        val txt2 = helper.getView<TextView>(R.id.item_txt_man_code)
        val txt3 = helper.getView<TextView>(R.id.item_txt_z3)

        if (item.membershipName.contains(item.tag)){
            val spannable: Spannable = SpannableString(item.membershipName)

            // indexOf finds only the first, case-sensitive occurrence; for name "Anna" and tag
            // "n", start is 1 and end is 2, so only the first n turns red.
            val start: Int = item.membershipName.indexOf(item.tag)
            val end = start + item.tag.length

            spannable.setSpan(
                ForegroundColorSpan(Color.RED),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            txt1.text = spannable
        }

        // Same steps as for the name, applied to the account field.
        if (item.membershipAccount.contains(item.tag)){
            val spannable: Spannable = SpannableString(item.membershipAccount)

            val start: Int = item.membershipAccount.indexOf(item.tag)
            val end = start + item.tag.length

            spannable.setSpan(
                ForegroundColorSpan(Color.RED),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            txt2.text = spannable
        }

        if (item.membershipTel.contains(item.tag)){
            val spannable: Spannable = SpannableString(item.membershipTel)

            val start: Int = item.membershipTel.indexOf(item.tag)
            val end = start + item.tag.length

            spannable.setSpan(
                ForegroundColorSpan(Color.RED),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            txt3.text = spannable
        }
    }
}
