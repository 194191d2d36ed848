/*
 * Shows attachment images as thumbnails that Glide loads from fileUrl. The same drawable appears
 * while loading and on failure. Tapping a thumbnail reports type "1" and its position to call.
 */
package net.fenrevia.q5.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnOrderDetailFujian

class AdapterProblemImg(lsBn: List<BnOrderDetailFujian>, val call: ItemActionListener) //泛型内为lsBn集合中的数据类型
    : BaseQuickAdapter<BnOrderDetailFujian, BaseViewHolder>(R.layout.item_dialog_img,lsBn) {
    override fun convert(helper: BaseViewHolder, item: BnOrderDetailFujian) {

        val img = helper.getView(R.id.img_pic) as ImageView

        // The request is tied to the application context, so Glide does not scope it to the
        // hosting screen's lifecycle.
        Glide.with(mContext.applicationContext)
            .load(item.fileUrl)
            .placeholder(R.drawable.iconquestion).error(R.drawable.iconquestion)
            .into(img)

        ViewUtils.setOnClick(img,object : Callback {
            override fun call() {
                call.onItemAction("1",helper.adapterPosition)
            }
        })

    }
}
