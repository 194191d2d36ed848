/*
 * Copies the "title", "name" and "code" string extras into a DialogProblemDoMan. Each field keeps
 * its current value when its extra is missing or null.
 */
package net.fenrevia.q5.activity

import com.alibaba.android.arouter.facade.template.ISyringe

class `DialogProblemDoMan$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any?) {
        val substitute = target as DialogProblemDoMan
        substitute.title = substitute.intent.getStringExtra("title") ?: substitute.title
        substitute.name = substitute.intent.getStringExtra("name") ?: substitute.name
        substitute.code = substitute.intent.getStringExtra("code") ?: substitute.code
    }
}
