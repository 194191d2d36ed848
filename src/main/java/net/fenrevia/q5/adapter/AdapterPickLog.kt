/*
 * Fills one row of a pick-order list from a BnPickOrderRespBean and sends the row's taps to an
 * ItemActionListener. convert first builds display strings (time range, quantities, distance) and
 * sets the row texts. It then shows or hides the action buttons and panels. That choice rests on
 * the fixed pickType given at construction; for "4" it also rests on the item's pkbillState. Each
 * tap reports an action code and the holder's current adapter position to the listener. The phone
 * icon is the one exception: it opens the dialer directly.
 */
package net.fenrevia.q5.adapter

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnPickOrderRespBean
import net.fenrevia.q5.util.CalenderUtils

/**
 * lsBn becomes the base adapter's data list and every row is inflated from
 * layout_item_add_pick_add; type is stored once, so one adapter instance always uses one
 * visibility scheme.
 */
class AdapterPickLog(lsBn: MutableList<BnPickOrderRespBean>, type: String, call: ItemActionListener) :
    BaseQuickAdapter<BnPickOrderRespBean, BaseViewHolder>(R.layout.layout_item_add_pick_add,lsBn) {

    val mCallback: ItemActionListener = call
    private val pickType: String = type

    /**
     * Runs each time a row is bound or rebound, so every text, visibility and click listener is
     * set again here and refers to the item being bound now.
     */
    override fun convert(helper: BaseViewHolder, item: BnPickOrderRespBean) {

        val mDate: String
        val eDate: String
        // A timestamp of 0 counts as unset and gives an empty string; the empty end date is what
        // decides the time-range format further down.
        if (item.apptPickupDatetime != 0L) {
            mDate = CalenderUtils.getToday(item.apptPickupDatetime)
        }else{
            mDate=""
        }
        if (item.endPickupDatetime != 0L) {
            eDate = CalenderUtils.getToday(item.endPickupDatetime)
        }else{
            eDate=""
        }

        // Whole values drop the fraction, other values keep it: "3.0" gives 3.0 % 1.0 == 0.0, so
        // "3"; 2.5 leaves 0.5, so "2.5". volcbm follows the same rule.
        val actual: String =
            if (item.apptActual.toDouble() % 1.0 == 0.0) {
                item.apptActual.toDouble().toInt().toString()
            } else {
                item.apptActual.toDouble().toString()
            }

        val volcbm: String =
            if (item.apptVolcbm.toDouble() % 1.0 == 0.0) {
                item.apptVolcbm.toDouble().toInt().toString()
            } else {
                item.apptVolcbm.toDouble().toString()
            }

        // The test truncates to Int before dividing by 1000: 1500 gives 1, so "1.5km"; 999.9 gives
        // 999/1000 = 0, so "999m".
        val distence: String =
            if (item.distence.toInt()/1000 > 0) {
                "${item.distence/1000.0}km"
            } else {
                "${item.distence.toInt()}m"
            }
        // Each setText returns the holder, which lets the calls chain; the pieces line fills the
        // format string with apptPcs, actual and volcbm, in that order.
        helper.setText(R.id.tv_pick_location, item.pkAddr + item.pkAddr2)?.setText(R.id.tv_pick_order_id, item.pkbillNo)
            ?.setText(R.id.tv_pick_mem_info, item.membershipName + "/" + item.membershipAccount)
            ?.setText(R.id.tv_pick_add_type,item.pkCompany)
            ?.setText(R.id.tv_pick_mem, item.pkName)
            ?.setText(R.id.tv_pick_contact_info, item.pkUserName + "/" + item.pkUserTel)
            ?.setText(R.id.tv_pick_distance, distence)
            ?.setText(
                R.id.tv_pick_pieces,
                String.format(mContext.getString(R.string.pick_mes_detail_total), item.apptPcs, actual, volcbm)
            )

        val llPick = helper.getView(R.id.ll_pick) as LinearLayout
        val llViewBottom = helper.getView(R.id.ll_view_bottom) as LinearLayout
        val tvPickType = helper.getView(R.id.tv_pick_type) as TextView
        val tvOrderStstus = helper.getView(R.id.tv_order_status) as TextView
        // Despite its name this view is a TextView: it holds the order-state label, which only
        // scheme "4" shows.
        val llOrderStatus = helper.getView(R.id.ll_order_status) as TextView
        val llCom = helper.getView(R.id.ll_com_pick) as LinearLayout
        val btnTake = helper.getView(R.id.btn_immediately_take) as Button
        // These locals do not match their view ids: btnRefuseTake is btn_immediately_arrival and
        // btnTel is btn_upload_txt. The click codes below follow the locals.
        val btnRefuseTake = helper.getView(R.id.btn_immediately_arrival) as Button
        val btnTel = helper.getView(R.id.btn_upload_txt) as Button

        val imgCall = helper.getView(R.id.img_call) as ImageView

        // Only the exact string "IMME" gets the first label and background; any other value gets
        // the second pair.
        if (item.apptType == "IMME") {
            tvPickType?.setText(mContext.getString(R.string.pick_order_person))
            tvPickType?.setBackground(mContext.getResources().getDrawable(R.drawable.shape_pick_type));
        } else {
            tvPickType?.setText(mContext.getString(R.string.pick_order_person_confirm))
            tvPickType?.setBackground(mContext.getResources().getDrawable(R.drawable.shape_pick_type2));
        }
        // With no end time only the start is shown. Otherwise the text is "start-end", so a zero
        // start with a set end shows text that begins with "-".
        if (eDate == ""){
            tvOrderStstus?.setText(mDate)
        }else{
            tvOrderStstus?.setText("$mDate-$eDate")
        }

        // Each of "0" to "3" sets all six views, so a recycled row keeps nothing from its previous
        // bind. "1" and "2" give the same layout, "3" hides the whole bottom bar, and any other
        // value changes none of these views.
        when (pickType) {
            "0" -> {
                llViewBottom.setVisibility(View.VISIBLE)
                btnTake.setVisibility(View.VISIBLE)
                btnRefuseTake.setVisibility(View.GONE)
                btnTel.setVisibility(View.VISIBLE)
                llOrderStatus.setVisibility(View.GONE)
                llCom.setVisibility(View.GONE)
            }
            "1" -> {
                llViewBottom.setVisibility(View.VISIBLE)
                btnTake.setVisibility(View.GONE)
                btnRefuseTake.setVisibility(View.VISIBLE)
                btnTel.setVisibility(View.GONE)
                llOrderStatus.setVisibility(View.GONE)
                llCom.setVisibility(View.VISIBLE)
            }
            "2" -> {
                llViewBottom.setVisibility(View.VISIBLE)
                btnTake.setVisibility(View.GONE)
                btnRefuseTake.setVisibility(View.VISIBLE)
                btnTel.setVisibility(View.GONE)
                llOrderStatus.setVisibility(View.GONE)
                llCom.setVisibility(View.VISIBLE)
            }
            "3" -> {
                llViewBottom.setVisibility(View.GONE)
                btnTake.setVisibility(View.GONE)
                btnRefuseTake.setVisibility(View.GONE)
                btnTel.setVisibility(View.GONE)
                llOrderStatus.setVisibility(View.GONE)
                llCom.setVisibility(View.VISIBLE)
            }
            "4" -> {
                // Scheme "4" always shows the state label. Each of the five listed states then
                // sets the other five views: RECEIVED and TORECEIVE match "1", PICKUPED matches
                // "3", and TODISPATCH shows the same buttons as "0". Any other state leaves those
                // views as they were.
                llOrderStatus.setVisibility(View.VISIBLE)
                when (item.pkbillState) {
                    "RECEIVED" -> {
                        llOrderStatus?.setText(mContext.getString(R.string.pie_orderState1))
                        llViewBottom.setVisibility(View.VISIBLE)
                        btnTake.setVisibility(View.GONE)
                        btnRefuseTake.setVisibility(View.VISIBLE)
                        btnTel.setVisibility(View.GONE)
                        llCom.setVisibility(View.VISIBLE)
                    }
                    "PICKUPED" -> {
                        llOrderStatus?.setText(mContext.getString(R.string.pie_orderState3))
                        llViewBottom.setVisibility(View.GONE)
                        btnTake.setVisibility(View.GONE)
                        btnRefuseTake.setVisibility(View.GONE)
                        btnTel.setVisibility(View.GONE)
                        llCom.setVisibility(View.VISIBLE)
                    }
                    "TORECEIVE" -> {
                        llOrderStatus?.setText(mContext.getString(R.string.pie_orderState0))
                        llViewBottom.setVisibility(View.VISIBLE)
                        btnTake.setVisibility(View.GONE)
                        btnRefuseTake.setVisibility(View.VISIBLE)
                        btnTel.setVisibility(View.GONE)
                        llCom.setVisibility(View.VISIBLE)
                    }
                    "CANCELEN" -> {
                        llOrderStatus?.setText(mContext.getString(R.string.pie_orderState4))
                        llViewBottom.setVisibility(View.GONE)
                        btnTake.setVisibility(View.GONE)
                        btnRefuseTake.setVisibility(View.GONE)
                        btnTel.setVisibility(View.GONE)
                        llCom.setVisibility(View.GONE)
                    }
                    "TODISPATCH" -> {
                        llOrderStatus?.setText(mContext.getString(R.string.pie_orderState5))
                        llViewBottom.setVisibility(View.VISIBLE)
                        btnTake.setVisibility(View.VISIBLE)
                        btnRefuseTake.setVisibility(View.GONE)
                        btnTel.setVisibility(View.VISIBLE)
                        llCom.setVisibility(View.GONE)
                    }
                }
            }
        }
        // Every listener reads helper.adapterPosition when tapped, not when bound, so the reported
        // index follows later inserts or removals; code "0" means a tap on the whole row.
        ViewUtils.setOnClick(llPick, object : Callback {
            override fun call() {
                mCallback.onItemAction("0", helper.adapterPosition)
            }
        })

        ViewUtils.setOnClick(btnTake, object : Callback {
            override fun call() {
                mCallback.onItemAction("1", helper.adapterPosition)
            }
        })

        ViewUtils.setOnClick(btnRefuseTake, object : Callback {
            override fun call() {
                mCallback.onItemAction("2", helper.adapterPosition)
            }
        })
        ViewUtils.setOnClick(btnTel, object : Callback {
            override fun call() {
                mCallback.onItemAction("3", helper.adapterPosition)
            }
        })

        ViewUtils.setOnClick(imgCall, object : Callback {
            override fun call() {
                //调打电话UI
                if (!TextUtils.isEmpty(item.pkUserTel)) {
                    val uri: Uri = Uri.parse("tel:" + item.pkUserTel)
                    val intent = Intent(Intent.ACTION_DIAL, uri)
                    mContext.startActivity(intent)
                } else {
                    ViewUtils.showToast(mContext.getString(R.string.vk_text_1224))
                }
            }
        })

    }
}
