/*
 * Replaces DialogSingleSize.pram with the "pram" Serializable extra only when it is present;
 * otherwise the default instance stays.
 */
package net.fenrevia.q5.activity

import com.alibaba.android.arouter.facade.template.ISyringe
import net.fenrevia.q5.model.pram.BnProQueryPram

class `DialogSingleSize$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any) {
        val substitute = target as DialogSingleSize
        (substitute.intent.getSerializableExtra("pram") as BnProQueryPram?)?.let { substitute.pram = it }
    }
}
