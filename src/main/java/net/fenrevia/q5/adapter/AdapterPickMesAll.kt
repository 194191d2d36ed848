/*
 * Binds each pickup order into a card row of the full order list and sends the row's taps back to
 * the ItemActionListener passed in. convert turns the raw order fields into display strings and
 * writes them into the text views. It then hides every action control and shows again only those
 * that fit the order's task state. Each tappable view reports a fixed action code with the row's
 * adapter position, and the listener decides what each code does.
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
import net.fenrevia.libroot.util.setOnClick
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnPickOrderRespBean
import net.fenrevia.q5.util.CalenderUtils

class AdapterPickMesAll(lsBn: MutableList<BnPickOrderRespBean>, val callback: ItemActionListener)  : BaseQuickAdapter<BnPickOrderRespBean, BaseViewHolder>(R.layout.info_pickup_all_item, lsBn) {

        override fun convert(helper: BaseViewHolder, item: BnPickOrderRespBean) {

            // A zero timestamp counts as unset and yields an empty string, which later decides
            // whether the time range gets a dash.
            var timeFrom = if(item.apptPickupDatetime!=0L){
                CalenderUtils.getToday(item.apptPickupDatetime)
            }else{ "" }

            var timeTo = if(item.endPickupDatetime!=0L){
                CalenderUtils.getToday(item.endPickupDatetime)
            }else{ "" }

            // Only the exact value "IMME" selects the instant label; any other apptType shows the
            // appointment label.
            val apptType = (if(item.apptType== "IMME") mContext.getString(R.string.str_instant)
            else mContext.getString(R.string.str_appt)) as String

            // Whole numbers lose their trailing ".0": an apptActual of 3.0 shows as "3", while 2.5
            // stays "2.5". Volume below follows the same rule.
            val actualStr = if(item.apptActual.toDouble() % 1 ==0.0){
                item.apptActual.toDouble().toInt().toString()
            }else{
                item.apptActual.toDouble().toString()
            }

            val volStr = if(item.apptVolcbm.toDouble() % 1 ==0.0){
                item.apptVolcbm.toDouble().toInt().toString()
            }else{
                item.apptVolcbm.toDouble().toString()
            }

            // Integer division picks the unit: 1500 gives 1, so the row shows "1.5km"; 800 gives
            // 0, so it shows "800m".
            val disStr = if(item.distence.toInt()/1000>0){
                (item.distence.toDouble()/1000.0).toString()+"km"
            }else{
                item.distence.toInt().toString()+"m"
            }

                // The address joins pkAddr and pkAddr2 with no separator. The luggage line fills
                // pick_mes_detail_total with pieces, weight and volume, in that order.
                helper.setText(R.id.Mes_Address, item.pkAddr + item.pkAddr2)
                    ?.setText(R.id.Mes_id, item.pkbillNo)
                    ?.setText(R.id.Mes_member, item.membershipName + "/" + item.membershipAccount)
                    ?.setText(R.id.Mes_sender, item.pkCompany)
                    ?.setText(R.id.Mes_Name, item.pkName)
                    ?.setText(R.id.Mes_distance, disStr)
                    ?.setText(R.id.luggage_status,String.format(mContext.getString(R.string.pick_mes_detail_total),item.apptPcs,actualStr,volStr))
                    ?.setText(R.id.order_type, apptType)

            val mContainer = helper.getView<LinearLayout>(R.id.Mes_content)
            val mUpLay = helper.getView<LinearLayout>(R.id.pick_up_laut)
            val mRobLay = helper.getView<Button>(R.id.pick_rob)
            val mOrderTime = helper.getView<TextView>(R.id.order_time)
            val mPicked = helper.getView<Button>(R.id.pick_up)
            val mHung = helper.getView<Button>(R.id.pick_hung)
            val mType = helper.getView<TextView>(R.id.Mes_Type)
            val mChange = helper.getView<ImageView>(R.id.pick_change)

                // Rows are recycled, so all four controls are hidden before the state check;
                // without this a row could keep buttons shown for an earlier order.
                mRobLay.visibility = View.GONE
                mPicked.visibility = View.GONE
                mHung.visibility = View.GONE
                mChange.visibility = View.GONE

            if(timeTo ==""){mOrderTime.text=timeFrom}
            else{mOrderTime.text=timeFrom+'-'+timeTo}

            // A state not listed below leaves the controls hidden and the Mes_Type text unchanged.
            when (item.pkbillTaskState) {

                "TORECEIVE" -> {
                    mRobLay.visibility = View.VISIBLE
                    mType.text = mContext.getString(R.string.str_send)
                }
                "RECEIVED" -> {
                    mPicked.visibility = View.VISIBLE
                    mHung.visibility = View.VISIBLE
                    mChange.visibility = View.VISIBLE
                    mType.text = mContext.getString(R.string.str_pcs)
                }
                "PICKUPED" -> {
                    mType.text = mContext.getString(R.string.str_end)
                }
                "CANCELEN" -> {
                    mType.text = mContext.getString(R.string.pick_state_cancelen)
                }
            }

            // The position is read from the holder at tap time, not at bind time, so it follows
            // the row if items move. The codes are 0 for the card, 1 for the pickup layout, 2 rob,
            // 3 picked, 4 hung and 7 change.
            mContainer.setOnClick(Callback {
                callback.onItemAction("0", helper.adapterPosition)
            })

            mUpLay.setOnClick(Callback {
                callback.onItemAction("1", helper.adapterPosition)
            })

            mRobLay.setOnClick(Callback {
                callback.onItemAction("2", helper.adapterPosition)
            })

            mPicked.setOnClick(Callback {
                callback.onItemAction("3", helper.adapterPosition)
            })

            mHung.setOnClick(Callback {
                callback.onItemAction("4", helper.adapterPosition)
            })

            mChange.setOnClick(Callback {
                callback.onItemAction("7", helper.adapterPosition)
            })

        }

}
