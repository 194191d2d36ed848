/*
 * Copies the "id" int extra into DialogPickAddr.membershipId, keeping the current value when it is
 * absent.
 */
package net.fenrevia.q5.activity

import com.alibaba.android.arouter.facade.template.ISyringe

class `DialogPickAddr$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any?) {
        val substitute = target as DialogPickAddr
        substitute.membershipId = substitute.intent.getIntExtra("id", substitute.membershipId)
    }
}
