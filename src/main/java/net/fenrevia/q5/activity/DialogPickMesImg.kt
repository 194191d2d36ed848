/*
 * Feeds the passed bean and its pickup path into the shared photo upload flow of
 * DialogPickMesImgAddCreate.
 */
package net.fenrevia.q5.activity

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import net.fenrevia.q5.model.resp.BnPickOrderRespBean

/**
 * 功能描述:揽收 拍照上传后确认揽收
 */
@Route(path = "/zmrj/DialogPickMesImg")
class DialogPickMesImg : DialogPickMesImgAddCreate() {

    @JvmField
    @Autowired(name = "bean")
    var bean = BnPickOrderRespBean()

    override fun initViews() {
        (intent.getSerializableExtra("bean") as? BnPickOrderRespBean)?.let { bean = it }
        super.initViews()
    }

    override fun onUploaded(fileIds: ArrayList<String>) {
        submitFiles("/ops/pkbillTask/app/${bean.id}/pickup", true, fileIds)
    }
}
