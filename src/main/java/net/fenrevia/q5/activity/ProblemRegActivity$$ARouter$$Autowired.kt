package net.fenrevia.q5.activity

import com.alibaba.android.arouter.c.a_2
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe

class `ProblemRegActivity$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService =
            a_2.d().h(SerializationService::class.java)
        val targetContext: ProblemRegActivity = target as ProblemRegActivity
        targetContext.jobNo =
            targetContext.getIntent().getStringExtra("jobno")
    }
}
