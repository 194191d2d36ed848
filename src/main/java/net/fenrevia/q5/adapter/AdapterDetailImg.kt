/*
 * Shows each uploaded image's fileUrl in a thumbnail row through Glide and sends taps on the image
 * to ItemActionListener with action code "1" and the row position.
 */
package net.fenrevia.q5.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.model.pram.BnUpImgFilePram

class AdapterDetailImg(lsBn: MutableList<BnUpImgFilePram>, val callback: ItemActionListener) :
    BaseQuickAdapter<BnUpImgFilePram, BaseViewHolder>(R.layout.item_detail_img, lsBn) {

    override fun convert(holder: BaseViewHolder, item: BnUpImgFilePram) {
        val itemView = holder.getView<ImageView>(R.id.itemImg)
        // Loading through the application context ties the request to the app's lifecycle rather
        // than the hosting screen; default_image fills the view while loading and when the load
        // fails.
        Glide.with(this.mContext.applicationContext)
            .load(item.fileUrl)
            .placeholder(R.drawable.default_image)
            .error(R.drawable.default_image)
            .into(itemView)

        ViewUtils.setOnClick(itemView, object : Callback {
            override fun call() {
                callback.onItemAction("1", holder.adapterPosition)
            }
        })
    }
}
