/*
 * Sets QudaoQueryDetailActivity.productQueryResp from the "bean" extra. Because the cast is safe,
 * a missing extra or one of another type keeps the field's current value instead of throwing.
 */
package net.fenrevia.q5.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import net.fenrevia.q5.model.resp.BnProductQueryResp

class `QudaoQueryDetailActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as QudaoQueryDetailActivity
        substitute.productQueryResp = substitute.intent.getSerializableExtra("bean") as? BnProductQueryResp ?: substitute.productQueryResp
    }
}
