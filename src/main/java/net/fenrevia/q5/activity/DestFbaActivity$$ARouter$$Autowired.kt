/*
 * Fills a DestFbaActivity from its launch Intent: productLargeId falls back to its current value
 * when the extra is missing, while fbaBean and type change only when their extras are present.
 */
package net.fenrevia.q5.activity

import com.alibaba.android.arouter.facade.template.ISyringe
import net.fenrevia.q5.model.resp.BnDestFBA

class `DestFbaActivity$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any) {
        val substitute = target as DestFbaActivity
        substitute.productLargeId = substitute.intent.getLongExtra("productLargeId", substitute.productLargeId)
        (substitute.intent.getSerializableExtra("bean") as BnDestFBA?)?.let { substitute.fbaBean = it }
        substitute.intent.getStringExtra("type")?.let { substitute.type = it }
    }
}
