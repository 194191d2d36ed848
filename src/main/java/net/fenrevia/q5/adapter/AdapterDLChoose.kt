package net.fenrevia.q5.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnProductDaleiResp

/**
 * Binds each BnProductDaleiResp by writing its deliveryAgentName into tv_time. The base adapter
 * gets layout resource 0 and no starting list.
 */
class AdapterDLChoose protected constructor() :
    BaseQuickAdapter<BnProductDaleiResp, BaseViewHolder>(0) {

    override fun convert(helper: BaseViewHolder, item: BnProductDaleiResp) {
        helper.setText(R.id.tv_time, item.deliveryAgentName)
    }
}
