/*
 * Fills ProductQueryShowActivity.query from the "pram" extra and productList from the "list"
 * extra, each only when present. The list cast is unchecked, so element types are not verified
 * here.
 */
package net.fenrevia.q5.activity

import com.alibaba.android.arouter.facade.template.ISyringe
import net.fenrevia.q5.model.pram.BnProQueryPram
import net.fenrevia.q5.model.resp.BnProductQueryResp

class `ProductQueryShowActivity$$ARouter$$Autowired` : ISyringe {
    @Suppress("UNCHECKED_CAST")
    override fun inject(target: Any) {
        val substitute = target as ProductQueryShowActivity
        (substitute.intent.getSerializableExtra("pram") as BnProQueryPram?)?.let { substitute.query = it }
        (substitute.intent.getSerializableExtra("list") as ArrayList<BnProductQueryResp>?)?.let { substitute.productList = it }
    }
}
