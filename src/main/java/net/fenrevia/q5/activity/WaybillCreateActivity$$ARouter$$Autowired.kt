/*
 * Fills WaybillCreateActivity's autowired fields from its launching intent when ARouter injection
 * runs. All three fields are overwritten on each call: nullable casts and getStringExtra give null
 * when an extra is missing.
 */
package net.fenrevia.q5.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import net.fenrevia.q5.model.resp.BnPickOrderDetailResp

class `WaybillCreateActivity$$ARouter$$Autowired` : ISyringe {
    // 声明序列化服务
    private var serializationService: SerializationService? = null

    override fun inject(obj: Any?) {
        serializationService = ARouter.getInstance()
            .navigation(SerializationService::class.java)
        // Extra keys differ from field names: "beanDetail", "beanDetailAdd" and "type" feed
        // detailBean, detailAddBean and activityType.
        val substitute = obj as WaybillCreateActivity
        // 框架生成的参数即自动注入的属性
        substitute.detailBean = substitute.intent.getSerializableExtra("beanDetail") as BnPickOrderDetailResp?
        substitute.detailAddBean = substitute.intent.getSerializableExtra("beanDetailAdd") as BnPickOrderDetailResp?
        substitute.activityType = substitute.intent.getStringExtra("type")
    }
}
