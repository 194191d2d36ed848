/*
 * Shows fuel surcharge rows with category name, rate and a validity period, formatting the start
 * and end times as yyyy-MM-dd HH:mm:ss.
 */
package net.fenrevia.q5.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnServiceOil
import java.text.SimpleDateFormat

class AdapterServiceOil : BaseQuickAdapter<BnServiceOil, BaseViewHolder> {

    constructor(lsBn: MutableList<BnServiceOil>) : super(R.layout.item_service_oil, lsBn)

    override fun convert(helper: BaseViewHolder, item: BnServiceOil) {
        var endDate = ""
        var startDate = ""
        // A value of 0 means no date and leaves the field blank. Other values are read as epoch
        // milliseconds and formatted in the device's default time zone; for example, 86400000 is
        // 1970-01-02 00:00:00 UTC, shifted by the local offset.
        if (item.endDate != 0L){
             endDate =  SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(item.endDate)
        }

        if (item.startDate != 0L){
             startDate =  SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(item.startDate)
        }
        helper.setText(R.id.text_fuel_name, item.fuelCategoryName)
        helper.setText(R.id.text_rate, item.fuelRate.toString())
        helper.setText(R.id.text_start_date, startDate)
        helper.setText(R.id.text_end_date, endDate)
    }
}
