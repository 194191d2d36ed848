/*
 * Binds each pickup order into a display-only list row. It uses the same time, type, weight,
 * volume and distance formatting as the full order list, but sets no tap handlers and always hides
 * the rob, picked and hung buttons.
 */
package net.fenrevia.q5.adapter

import android.view.View
import android.widget.Button
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnPickOrderRespBean
import net.fenrevia.q5.util.CalenderUtils

class AdapterPickMesOrder(lsBn: List<BnPickOrderRespBean>) : BaseQuickAdapter<BnPickOrderRespBean, BaseViewHolder>(R.layout.info_pickup_list_item, lsBn) {

        override fun convert(helper: BaseViewHolder, item: BnPickOrderRespBean) {

            // A zero timestamp counts as unset and gives an empty string, so the row shows only
            // the start time when no end is set.
            var timeFrom = if(item.apptPickupDatetime!=0L){
                CalenderUtils.getToday(item.apptPickupDatetime)
            }else{ "" }

            var timeTo = if(item.endPickupDatetime!=0L){
                CalenderUtils.getToday(item.endPickupDatetime)
            }else{ "" }

            val apptType=(if(item.apptType== "IMME") mContext.getString(R.string.str_instant)
            else mContext.getString(R.string.str_appt)) as String


            var mType = helper.getView<TextView>(R.id.Mes_Type)
            var mOrderTime = helper.getView<TextView>(R.id.order_time)

            // Only TORECEIVE and RECEIVED set the Mes_Type label; any other state leaves whatever
            // text the view already had.
            when (item.pkbillTaskState) {
                "TORECEIVE" -> { mType.text = mContext.getString(R.string.str_send) }
                "RECEIVED" -> { mType.text = mContext.getString(R.string.str_pcs)
                }
            }

            if(timeTo ==""){mOrderTime.text=timeFrom}
            else{mOrderTime.text=timeFrom+'-'+timeTo}

            // Whole values drop their decimals, so 4.0 becomes "4" while 4.25 stays "4.25"; volume
            // follows the same rule.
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

            // Integer division by 1000 picks the unit: 2300 shows as "2.3km", 950 as "950m".
            val disStr = if(item.distence.toInt()/1000>0){
                (item.distence.toDouble()/1000.0).toString()+"km"
            }else{
                item.distence.toInt().toString()+"m"
            }

                // Only pkAddr is shown here, without pkAddr2.
                helper.setText(R.id.Mes_Address, item.pkAddr)
                    ?.setText(R.id.Mes_id, item.pkbillNo)
                    ?.setText(R.id.Mes_member, item.membershipName + "/" + item.membershipAccount)
                    ?.setText(R.id.Mes_Name, item.pkName)
                    ?.setText(R.id.Mes_sender, item.pkCompany)
                    ?.setText(R.id.Mes_distance, disStr)
                    ?.setText(R.id.luggage_status,String.format(mContext.getString(R.string.pick_mes_detail_total),item.apptPcs,actualStr,volStr))
                    ?.setText(R.id.order_type,apptType)

            val mRobLay = helper.getView<Button>(R.id.pick_rob)
            val mPicked = helper.getView<Button>(R.id.pick_up)
            val mHung = helper.getView<Button>(R.id.pick_hung)

            // These are hidden on every bind, so they never appear in this list, whatever the
            // order state.
            mRobLay.visibility = View.GONE
            mPicked.visibility = View.GONE
            mHung.visibility = View.GONE

        }
}
