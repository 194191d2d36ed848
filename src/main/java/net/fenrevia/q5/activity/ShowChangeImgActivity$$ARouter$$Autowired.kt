/*
 * Fills ShowChangeImgActivity from its Intent: imageList from "list", currentIndex from "index"
 * and displayType from "type". Each field keeps its current value when its extra is absent.
 */
package net.fenrevia.q5.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import net.fenrevia.q5.model.pram.BnUpImgFilePram

class `ShowChangeImgActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as ShowChangeImgActivity
        // The safe cast also keeps the current list when the extra holds some other type.
        substitute.imageList = substitute.intent.getSerializableExtra("list") as? ArrayList<BnUpImgFilePram> ?: substitute.imageList
        substitute.currentIndex = substitute.intent.getIntExtra("index", substitute.currentIndex)
        substitute.displayType = substitute.intent.getIntExtra("type", substitute.displayType)
    }
}
