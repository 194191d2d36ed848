/*
 * Copies the Intent's "id" int extra into a DialogDPUser's targetId, keeping the field's current
 * value when the extra is absent.
 */
package net.fenrevia.q5.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `DialogDPUser$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The target must be a DialogDPUser; null or any other object makes this cast throw.
        val substitute = target as DialogDPUser
        substitute.targetId = substitute.intent.getIntExtra("id", substitute.targetId)
    }
}
