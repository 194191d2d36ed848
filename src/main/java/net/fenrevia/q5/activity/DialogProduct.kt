/*
 * Plugs the product request path and the BnProduct class into ListPickerActivity. It also supplies
 * the layout and the AdapterProduct that shows the loaded items.
 */
package net.fenrevia.q5.activity

import com.alibaba.android.arouter.facade.annotation.Route
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterProduct
import net.fenrevia.q5.model.resp.BnProduct

/** Product picker: hands the chosen product back as "data". */
@Route(path = "/zmrj/DialogProduct")
class DialogProduct : ListPickerActivity<BnProduct>("/prd/product/calltable", BnProduct::class.java) {

    override fun getLayoutId(): Int = R.layout.dialog_product_choose

    override fun createAdapter(items: List<BnProduct>) = AdapterProduct(items)
}
