/*
 * Binds each product quote result into an item_product_query row showing code, name, weight,
 * agent, total charge and per-kilogram other fees, plus a category logo and a self-support badge.
 * A copy icon in each row puts a plain-text summary of that quote on the system clipboard and
 * shows a toast. The list given to the constructor becomes the adapter's data.
 */
package net.fenrevia.q5.adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnProductQueryResp

class AdapterProductQuery : BaseQuickAdapter<BnProductQueryResp, BaseViewHolder> {
    constructor(lsBn: MutableList<BnProductQueryResp>) : super(R.layout.item_product_query, lsBn)

    override fun convert(helper: BaseViewHolder, item: BnProductQueryResp) {
        var logoImageView = helper.getView<ImageView>(R.id.logo_img)
        val itemTime = helper.getView<TextView>(R.id.agent_tv)
        var itemZY = helper.getView<TextView>(R.id.sel_delivery)
        // Each price gets a "¥" prefix before formatting; for example, a totalChargeStandard of
        // 120.5 fills the price template with "¥120.5", and an otherFeeUnitSum of 3 shows as
        // "¥3/KG".
        helper.setText(R.id.code_tv, item.productCode)?.setText(R.id.product_name_tag, item.productName.toString())
                ?.setText(R.id.standard_tv, String.format(mContext.getString(R.string.product_q_p_item_weig), (item.weig.toString())))
                ?.setText(R.id.agent_tv, String.format(mContext.getString(R.string.product_q_p_item_time), item.agent.toString()))
                ?.setText(R.id.total_tv, String.format(mContext.getString(R.string.product_q_p_item_price), "¥" + item.totalChargeStandard))
                ?.setText(R.id.other_identity_cost, "¥" + item.otherFeeUnitSum + "/KG")

        // An empty agent hides the time line with INVISIBLE, so it keeps its space and the row
        // height stays the same.
        if (item.agent == "") {
            itemTime.setVisibility(View.INVISIBLE)
        } else {
            itemTime.setVisibility(View.VISIBLE)

        }

        // Only the exact value "Y" shows the badge; any other value uses GONE, which removes the
        // badge from the layout.
        if (item.selfSupport == "Y") {
            itemZY.setVisibility(View.VISIBLE)
        } else {
            itemZY.setVisibility(View.GONE)
        }
        // Placeholder and error both use default_model, so a missing or failed image URL still
        // leaves a logo in place.
        Glide.with(mContext.applicationContext).load(item.productCategoryImageUrl).placeholder(R.drawable.default_model).error(R.drawable.default_model).into(logoImageView)
        ViewUtils.setOnClick(helper.getView<ImageView>(R.id.copy_img), object : Callback {
            override fun call() {
                // The copied text is built at click time from this bind's item, and unlike the row
                // it leaves off the "/KG" suffix on the other-fee figure.
                val str = item.productCode + "\r\n " + String.format(mContext.getString(R.string.product_q_p_item_weig), item.weig) + " \r\n" +
                        "总金额:" + String.format(mContext.getString(R.string.product_q_p_item_price), "¥" + item.totalChargeStandard) + "\r\n " + mContext.getString(R.string.item_price) + item.otherFeeUnitSum
                var cmb = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cmb.primaryClip = ClipData.newPlainText("simple text", str)
                ViewUtils.showToast("已复制到剪贴板")
            }
        })
    }
}
