/*
 * Feeds the task id and its file path into the shared photo upload flow; uploaded file ids are
 * submitted with false.
 */
package net.fenrevia.q5.activity

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * 功能描述:揽收单 补充照片（上传后加到揽收单上）
 */
@Route(path = "/zmrj/DialogPickMesImgAdd")
class DialogPickMesImgAdd : DialogPickMesImgAddCreate() {

    @JvmField
    @Autowired(name = "id")
    var id = 0

    override fun initViews() {
        // Read before super.initViews so the base setup sees the id; without the extra it keeps
        // its current value.
        id = intent.getIntExtra("id", id)
        super.initViews()
    }

    override fun onUploaded(fileIds: ArrayList<String>) {
        submitFiles("/ops/pkbillTask/app/$id/file", false, fileIds)
    }
}
