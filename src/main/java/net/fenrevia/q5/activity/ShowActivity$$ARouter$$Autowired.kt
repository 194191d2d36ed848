/*
 * Fills ShowActivity from its Intent: imageList from "list", currentIndex from "index" and itemId
 * from "id". Each field keeps its current value when its extra is absent.
 */
package net.fenrevia.q5.activity

import com.alibaba.android.arouter.facade.template.ISyringe
import net.fenrevia.q5.model.pram.BnUpImgFilePram

class `ShowActivity$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any?) {
        val substitute = target as ShowActivity
        substitute.imageList = substitute.intent.getSerializableExtra("list") as ArrayList<BnUpImgFilePram>? ?: substitute.imageList
        substitute.currentIndex = substitute.intent.getIntExtra("index", substitute.currentIndex)
        substitute.itemId = substitute.intent.getIntExtra("id", substitute.itemId)
    }
}
