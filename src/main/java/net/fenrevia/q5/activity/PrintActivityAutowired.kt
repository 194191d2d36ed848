/*
 * ARouter injector for PrintActivity: inject casts the target to PrintActivity and copies the
 * "beanDetail" intent extra into orderDetail.
 */
package net.fenrevia.q5.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import net.fenrevia.q5.model.resp.BnPickOrderDetailResp

class `PrintActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(`object`: Any) {
        serializationService = ARouter.getInstance().navigation<SerializationService>(SerializationService::class.java)
        val substitute = `object` as PrintActivity
        // If the extra is missing or not a BnPickOrderDetailResp, the as? cast yields null and the
        // current orderDetail is kept.
        substitute.orderDetail = substitute.intent.getSerializableExtra("beanDetail") as? BnPickOrderDetailResp ?: substitute.orderDetail
    }
}
