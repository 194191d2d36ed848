/*
 * Copies two int extras into a DialogFeeAdd: "id" goes into detailId and "orderId" into orderId.
 * Each field keeps its current value when its extra is absent, so launches without extras leave
 * both unchanged.
 */
package net.fenrevia.q5.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `DialogFeeAdd$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as DialogFeeAdd
        substitute.detailId = substitute.intent.getIntExtra("id", substitute.detailId)
        substitute.orderId = substitute.intent.getIntExtra("orderId", substitute.orderId)
    }
}
