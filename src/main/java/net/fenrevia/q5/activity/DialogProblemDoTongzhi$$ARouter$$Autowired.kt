/*
 * Copies the launching intent's "title", "name" and "code" string extras and its serializable
 * "checkList" extra onto a DialogProblemDoTongzhi's fields, so inject needs that activity with its
 * intent already set.
 */
package net.fenrevia.q5.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import net.fenrevia.q5.model.resp.BnEmpUser

class `DialogProblemDoTongzhi$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)

        val substitute = target as DialogProblemDoTongzhi?
        substitute!!.title = substitute.getIntent().getStringExtra("title")
        substitute.personName = substitute.getIntent().getStringExtra("name")
        substitute.personCode = substitute.getIntent().getStringExtra("code")
        // The "checkList" extra is cast straight to ArrayList<BnEmpUser>, so callers must put that
        // type under this key.
        substitute.checkedUsers = substitute.getIntent().getSerializableExtra("checkList") as ArrayList<BnEmpUser>
    }
}
