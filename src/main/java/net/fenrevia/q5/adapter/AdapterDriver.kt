/*
 * Binds each driver item by writing its userName into the tvItemDriver text view, with no click
 * handling.
 */
package net.fenrevia.q5.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnDriver

class AdapterDriver protected constructor() :
    BaseQuickAdapter<BnDriver, BaseViewHolder>(0) {

    override fun convert(helper: BaseViewHolder, item: BnDriver) {

        helper.setText(R.id.tvItemDriver, item.userName)
    }
}
