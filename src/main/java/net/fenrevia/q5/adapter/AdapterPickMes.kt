/*
 * Binds pick-order beans into the task rows of a list and forwards taps to an ItemActionListener
 * as action codes with the row's adapter position. The row texts are built from the same
 * formatting rules as AdapterPickLog, but there is no contact line. Button visibility depends only
 * on each item's pkbillTaskState. Every optional button is hidden first and then turned back on
 * per state. In the PICKUPED state, the number of comma-separated file ids decides whether one
 * more button appears.
 */
package net.fenrevia.q5.adapter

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
 * layout_item_add_pick_mes; unlike AdapterPickLog there is no mode argument, so all rows follow
 * item state alone.
 */
class AdapterPickMes(lsBn: MutableList<BnPickOrderRespBean>, call: ItemActionListener) :
    BaseQuickAdapter<BnPickOrderRespBean, BaseViewHolder>(R.layout.layout_item_add_pick_mes,lsBn) {

    val mCallback: ItemActionListener = call

    override fun convert(helper: BaseViewHolder, item: BnPickOrderRespBean) {

        val mDate: String
        val eDate: String

        // A timestamp of 0 counts as unset and yields empty text, which drops the end half of the
        // range.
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

        // 4.0 becomes "4" and 4.25 stays "4.25"; volcbm below is handled the same way.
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

        // The value is truncated before the km test, so only 1000 or more switches units: 2300
        // gives "2.3km", 640 gives "640m".
        val distence: String =
            if (item.distence.toInt()/1000 > 0) {
                "${item.distence/1000.0}km"
            } else {
                "${item.distence.toInt()}m"
            }

        helper.setText(R.id.tv_pick_location, item.pkAddr + item.pkAddr2)?.setText(R.id.tv_pick_order_id, item.pkbillNo)
            ?.setText(R.id.tv_pick_mem_info, item.membershipName + "/" + item.membershipAccount)
            ?.setText(R.id.tv_pick_add_type,item.pkCompany)
            ?.setText(R.id.tv_pick_mem, item.pkName)
            ?.setText(R.id.tv_pick_distance, distence)
            ?.setText(
                R.id.tv_pick_pieces,
                String.format(mContext.getString(R.string.pick_mes_detail_total), item.apptPcs, actual, volcbm)
            )

        // The names do not match the ids: btnTel is btn_immediately_arrival, btnRefuseTake is
        // btn_refuse_take, and imgCall is img_upload_more_img. The action codes are 0 for the row,
        // 1 for llCom, 2 for btnTake, 3 for btnTel, 4 for btnUpload, 6 for llUploadImg, 7 for
        // imgCall and 8 for btnRefuseTake.
        val llPick = helper.getView(R.id.ll_pick) as LinearLayout
        val llCom = helper.getView(R.id.ll_com_local) as LinearLayout
        val llUploadImg = helper.getView(R.id.ll_upload_pck_img) as LinearLayout
        val tvPickType = helper.getView(R.id.tv_pick_type) as TextView
        val tvOrderStstus = helper.getView(R.id.tv_order_status) as TextView
        val llOrderStatus = helper.getView(R.id.ll_order_status) as TextView
        val btnTake = helper.getView(R.id.btn_immediately_take) as Button
        val btnTel = helper.getView(R.id.btn_immediately_arrival) as Button
        val btnUpload = helper.getView(R.id.btn_upload_txt) as Button
        val btnRefuseTake = helper.getView(R.id.btn_refuse_take) as Button
        val imgCall = helper.getView(R.id.img_upload_more_img) as ImageView

        if (item.apptType == "IMME") {
            tvPickType?.setText(mContext.getString(R.string.pick_order_person))
            tvPickType?.setBackground(mContext.getResources().getDrawable(R.drawable.shape_pick_type));
        } else {
            tvPickType?.setText(mContext.getString(R.string.pick_order_person_confirm))
            tvPickType?.setBackground(mContext.getResources().getDrawable(R.drawable.shape_pick_type2));
        }

        // All five optional views start hidden on each bind, so a recycled row loses buttons shown
        // for its last item. The states below only turn on what they need, and an unmatched state
        // leaves all five hidden.
        btnTake.setVisibility(View.GONE)
        btnTel.setVisibility(View.GONE)
        btnUpload.setVisibility(View.GONE)
        btnRefuseTake.setVisibility(View.GONE)
        imgCall.setVisibility(View.GONE)
        if (eDate ==""){
            tvOrderStstus?.setText(mDate)
        }else{
            tvOrderStstus?.setText("$mDate-$eDate")
        }
        // This reads pkbillTaskState, not the pkbillState used by AdapterPickLog; the state label
        // is only rewritten for the four listed values.
        when (item.pkbillTaskState) {
            "RECEIVED" -> {
                llOrderStatus?.setText(mContext.getString(R.string.pie_orderState1))
                btnTel.setVisibility(View.VISIBLE)
                btnUpload.setVisibility(View.VISIBLE)
                imgCall.setVisibility(View.VISIBLE)
            }
            "PICKUPED" -> {
                llOrderStatus?.setText(mContext.getString(R.string.pie_orderState3))
                val lsFiles: MutableList<String> = ArrayList()
                // An empty string leaves the count at 0. Otherwise each comma splits off one
                // entry, so "a,b,c" counts 3 and shows the button, while five or more ids hide it.
                // Empty pieces from doubled or trailing commas are counted too.
                if (item.pickupedFileIds != "") {
                    lsFiles.clear()
                    if (item.pickupedFileIds.contains(",")) {
                        for (mTxtPath in item.pickupedFileIds.split(",")) {
                            lsFiles.add(mTxtPath)
                        }
                    } else {
                        lsFiles.add(item.pickupedFileIds)
                    }
                }
                if (lsFiles.size < 5) {
                    btnRefuseTake.setVisibility(View.VISIBLE)
                } else {
                    btnRefuseTake.setVisibility(View.GONE)
                }
            }
            "TORECEIVE" -> {
                btnTake.setVisibility(View.VISIBLE)
                llOrderStatus?.setText(mContext.getString(R.string.pie_orderState0))
            }
            "CANCELEN" -> {
                llOrderStatus?.setText(mContext.getString(R.string.pie_orderState4))
            }
        }
        // Listeners are attached whether or not their view is visible; a hidden view takes no
        // taps, so only the codes for visible views can arrive. Positions are read at tap time.
        ViewUtils.setOnClick(llPick, object : Callback {
            override fun call() {
                mCallback.onItemAction("0", helper.adapterPosition)
            }
        })
        ViewUtils.setOnClick(llCom, object : Callback {
            override fun call() {
                mCallback.onItemAction("1", helper.adapterPosition)
            }
        })
        ViewUtils.setOnClick(btnTake, object : Callback {
            override fun call() {
                mCallback.onItemAction("2", helper.adapterPosition)
            }
        })
        ViewUtils.setOnClick(btnTel, object : Callback {
            override fun call() {
                mCallback.onItemAction("3", helper.adapterPosition)
            }
        })
        ViewUtils.setOnClick(llUploadImg, object : Callback {
            override fun call() {
                mCallback.onItemAction("6", helper.adapterPosition)
            }
        })
        ViewUtils.setOnClick(btnUpload, object : Callback {
            override fun call() {
                mCallback.onItemAction("4", helper.adapterPosition)
            }
        })
        ViewUtils.setOnClick(imgCall, object : Callback {
            override fun call() {
                mCallback.onItemAction("7", helper.adapterPosition)
            }
        })
        ViewUtils.setOnClick(btnRefuseTake, object : Callback {
            override fun call() {
                mCallback.onItemAction("8", helper.adapterPosition)
            }
        })
    }
}
