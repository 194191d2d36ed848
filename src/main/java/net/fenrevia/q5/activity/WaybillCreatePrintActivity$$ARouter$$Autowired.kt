/*
 * Follows ARouter's autowired syringe shape to copy the "beanDetail" serializable intent extra
 * into WaybillCreatePrintActivity's pickOrderDetail field.
 */
package net.fenrevia.q5.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import net.fenrevia.q5.model.resp.BnPickOrderDetailResp

class `WaybillCreatePrintActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val targetTarget = target as WaybillCreatePrintActivity

        val substitutes_beanDetail = targetTarget.intent.getSerializableExtra("beanDetail")
        // The cast is non-null, so a missing extra or one of another type throws here and
        // injection stops.
        targetTarget.pickOrderDetail = substitutes_beanDetail as BnPickOrderDetailResp
    }
}
