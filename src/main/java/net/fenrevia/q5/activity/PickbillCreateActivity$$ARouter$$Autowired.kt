/*
 * Fills four PickbillCreateActivity fields from intent extras when ARouter injects the activity.
 * For type and beanDetail, a missing extra keeps the field's current value. For id and idOld, the
 * current value is passed as the default to getIntExtra, so they behave the same way. A
 * "beanDetail" extra of another class throws ClassCastException.
 */
package net.fenrevia.q5.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import net.fenrevia.q5.model.resp.BnPickOrderDetailResp

class `PickbillCreateActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute: PickbillCreateActivity = target as PickbillCreateActivity
        substitute.type = substitute.getIntent().getStringExtra("type") ?: substitute.type
        substitute.id = substitute.getIntent().getIntExtra("id", substitute.id)
        substitute.idOld = substitute.getIntent().getIntExtra("idOld", substitute.idOld)
        substitute.beanDetail = substitute.getIntent().getSerializableExtra("beanDetail") as BnPickOrderDetailResp? ?: substitute.beanDetail
    }
}
