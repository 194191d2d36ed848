/*
 * Binds service postcode entries into item_service_zip rows, showing country code, state, city and
 * the start of the postcode range in the zip field. Values are passed through as they are, with no
 * formatting or checks.
 */
package net.fenrevia.q5.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnServiceZip

class AdapterServiceZip : BaseQuickAdapter<BnServiceZip, BaseViewHolder> {

    constructor(lsBn: MutableList<BnServiceZip>) : super(R.layout.item_service_zip, lsBn)

    override fun convert(helper: BaseViewHolder, item: BnServiceZip) {
        helper.setText(R.id.text_country_name, item.countryCode)
        helper.setText(R.id.text_state, item.state)
        helper.setText(R.id.text_zip, item.startZip)
        helper.setText(R.id.text_city_name, item.city)
    }
}
