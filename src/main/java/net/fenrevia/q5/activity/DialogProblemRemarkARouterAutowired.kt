/*
 * Fills DialogProblemRemark's problemBean from the launching intent's "bean" extra when ARouter
 * injects that activity.
 */
package net.fenrevia.q5.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

import net.fenrevia.q5.model.resp.BnProblemRespBean

/**
 * ARouter 的 @Autowired 参数注入
 */
class `DialogProblemRemark$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(`object`: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val target = `object` as DialogProblemRemark
        // The cast does not allow null, so a missing or differently typed extra throws here.
        target.problemBean = target.intent.getSerializableExtra("bean") as BnProblemRespBean
    }
}
