/*
 * Renders a grid of menu entries, where the base adapter inflates one item_syg cell per BnInfoMenu
 * and convert turns the item's menuNo code into a title string and an icon. The adapter keeps no
 * state of its own beyond the Context used to resolve those string and drawable resources. The
 * list passed in becomes the base adapter's data, and convert runs once for each bound position.
 * Codes are matched by exact, case-sensitive string equality against a fixed set of twenty-one
 * values, each paired with one title and one drawable.
 */
package net.fenrevia.q5.adapter

import android.content.Context
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnInfoMenu

/**
 * context is held here because convert needs getString and getDrawable, while lsBn is handed
 * straight to BaseQuickAdapter together with the item_syg layout.
 */
class AdapterHomeGrid(private val context: Context, lsBn: MutableList<BnInfoMenu>) : BaseQuickAdapter<BnInfoMenu, BaseViewHolder>(R.layout.item_syg, lsBn) {
    /**
     * Each if is tested on its own rather than as an else-if chain, and since the twenty-one codes
     * are all distinct, at most one branch runs. When no code matches, neither tv_title nor iv is
     * touched, so the cell keeps whatever the layout or a previously bound item left in them.
     */
    override fun convert(helper: BaseViewHolder, item: BnInfoMenu) {
        // Looked up once and shared by every branch, which only swaps its drawable.
        var iv = helper.getView<ImageView>(R.id.iv)
        // menuNo!! throws a NullPointerException on a null code, and this first comparison is
        // reached for every item, so a null menuNo fails here before any title is set.
        if (item.menuNo!! == "MMSAPP-ORD-001") {
            helper.setText(R.id.tv_title, context.getString(R.string.order_manager))
            iv.setImageDrawable(context.getDrawable(R.drawable.ic_order))
        }
        if (item.menuNo!! == "MMSAPP-PRD-001") {
            helper.setText(R.id.tv_title, context.getString(R.string.chanpn))
            iv.setImageDrawable(context.getDrawable(R.drawable.ic_sp))
        }
        if (item.menuNo!! == "MMSAPP-PRD-002") {
            helper.setText(R.id.tv_title, context.getString(R.string.kucun))
            iv.setImageDrawable(context.getDrawable(R.drawable.ic_kc))
        }
        if (item.menuNo!! == "MMSAPP-PRD-003") {
            helper.setText(R.id.tv_title, context.getString(R.string.confirm_kuaicun))
            iv.setImageDrawable(context.getDrawable(R.drawable.ic_area))
        }
        if (item.menuNo!! == "MMSAPP-USR-001") {
            helper.setText(R.id.tv_title, context.getString(R.string.huiyuan))
            iv.setImageDrawable(context.getDrawable(R.drawable.ic_person))
        }
        // This code and the next two, PRD-005 and PRD-006, all use item_grid_bg as their image, so
        // only their titles tell these cells apart.
        if (item.menuNo!! == "MMSAPP-PRD-004") {
            helper.setText(R.id.tv_title, context.getString(R.string.ruku))
            iv.setImageDrawable(context.getDrawable(R.drawable.item_grid_bg))
        }
        if (item.menuNo!! == "MMSAPP-PRD-005") {
            helper.setText(R.id.tv_title, context.getString(R.string.out))
            iv.setImageDrawable(context.getDrawable(R.drawable.item_grid_bg))
        }
        if (item.menuNo!! == "MMSAPP-PRD-006") {
            helper.setText(R.id.tv_title, context.getString(R.string.kongguan))
            iv.setImageDrawable(context.getDrawable(R.drawable.item_grid_bg))
        }
        if (item.menuNo!! == "MMSAPP-OPS-009") {
            helper.setText(R.id.tv_title, context.getString(R.string.huodong))
            iv.setImageDrawable(context.getDrawable(R.drawable.ic_hd))
        }
        if (item.menuNo!! == "MMSAPP-OPS-010") {
            helper.setText(R.id.tv_title, context.getString(R.string.img))
            iv.setImageDrawable(context.getDrawable(R.drawable.ic_wz))
        }
        if (item.menuNo!! == "MMSAPP-ORD-002") {
            helper.setText(R.id.tv_title, context.getString(R.string.change_record))
            iv.setImageDrawable(context.getDrawable(R.drawable.ic_dt))
        }
        if (item.menuNo!! == "MMSAPP-OPS-013") {
            helper.setText(R.id.tv_title, context.getString(R.string.sendmsg))
            iv.setImageDrawable(context.getDrawable(R.drawable.ic_kun))
        }
        if (item.menuNo!! == "MMSAPP-OPS-014") {
            helper.setText(R.id.tv_title, context.getString(R.string.gouwu))
            iv.setImageDrawable(context.getDrawable(R.drawable.ic_shop))
        }
        if (item.menuNo!! == "MMSAPP-OPS-015") {
            helper.setText(R.id.tv_title, context.getString(R.string.haibao))
            iv.setImageDrawable(context.getDrawable(R.drawable.ic_haibao))
        }
        if (item.menuNo!! == "MMSAPP-OPS-016") {
            helper.setText(R.id.tv_title, context.getString(R.string.share))
            iv.setImageDrawable(context.getDrawable(R.drawable.ic_share))
        }
        if (item.menuNo!! == "MMSAPP-OPS-017") {
            helper.setText(R.id.tv_title, context.getString(R.string.sign))
            iv.setImageDrawable(context.getDrawable(R.drawable.ic_sign))
        }
        if (item.menuNo!! == "MMSAPP-OPS-018") {
            helper.setText(R.id.tv_title, context.getString(R.string.qiandao))
            iv.setImageDrawable(context.getDrawable(R.drawable.ic_qiandao))
        }
        // Uses ic_kc, the same icon as MMSAPP-PRD-002, but paired with a different title string.
        if (item.menuNo!! == "MMSAPP-OPS-019") {
            helper.setText(R.id.tv_title, context.getString(R.string.confirm_kucun))
            iv.setImageDrawable(context.getDrawable(R.drawable.ic_kc))
        }
        if (item.menuNo!! == "MMSAPP-MY-002") {
            helper.setText(R.id.tv_title, context.getString(R.string.set))
            iv.setImageDrawable(context.getDrawable(R.drawable.ic_set))
        }
        if (item.menuNo!! == "MMSAPP-MY-001") {
            helper.setText(R.id.tv_title, context.getString(R.string.gerenziliao))
            iv.setImageDrawable(context.getDrawable(R.drawable.ic_gerenziliao))
        }
        if (item.menuNo!! == "MMSAPP-ORD-006") {
            helper.setText(R.id.tv_title, context.getString(R.string.quanhou))
            iv.setImageDrawable(context.getDrawable(R.drawable.ic_quanhou))
        }
    }
}
