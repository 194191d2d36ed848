/*
 * Fills PickMesActivity.pageType from the launching intent's "type" string extra when ARouter
 * injects the activity. A missing extra keeps the field's current value. The cast throws if the
 * target is not a PickMesActivity.
 */
package net.fenrevia.q5.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `PickMesActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute: PickMesActivity = target as PickMesActivity
        substitute.pageType = substitute.getIntent().getStringExtra("type") ?: substitute.pageType
    }
}
