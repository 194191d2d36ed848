/*
 * Sets DialogOrderChoose.pram from the Serializable launch extra "pram" when ARouter injects that
 * activity.
 */
package net.fenrevia.q5.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import net.fenrevia.q5.model.pram.BnChoosePram

class `DialogOrderChoose$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(`object`: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = `object` as DialogOrderChoose
        // An absent extra casts to null and the elvis keeps the existing pram. An extra of another
        // type throws ClassCastException.
        substitute.pram = substitute.intent.getSerializableExtra("pram") as BnChoosePram? ?: substitute.pram
    }
}
