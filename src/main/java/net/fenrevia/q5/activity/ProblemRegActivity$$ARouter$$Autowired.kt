/*
 * Sets a ProblemRegActivity's jobNo from the intent's "jobno" string extra when inject is called.
 * It also looks up a SerializationService first. A target of any other type fails the cast and
 * throws.
 */
package net.fenrevia.q5.activity

import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe

class `ProblemRegActivity$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService =
            ARouter.getInstance().navigation(SerializationService::class.java)
        val targetContext: ProblemRegActivity = target as ProblemRegActivity
        targetContext.jobNo =
            targetContext.getIntent().getStringExtra("jobno")
    }
}
