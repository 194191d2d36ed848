/*
 * Fills salesUserId in DialogSaleUser from the launching intent's "salesUserId" int extra when
 * ARouter injection runs on that activity.
 */
package net.fenrevia.q5.activity

import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe

/**
 * Injects the @Autowired intent extras into [DialogSaleUser]. */
open class `DialogSaleUser$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null
  override fun inject(target: Any) {
    serializationService = ARouter.getInstance().navigation(
        SerializationService::class.java)
    val substitute = target as DialogSaleUser
    // The field's current value is the default, so a missing extra leaves it unchanged, which is 0
    // initially.
    substitute.salesUserId = substitute.getIntent().getIntExtra("salesUserId", substitute.salesUserId)
  }
}
