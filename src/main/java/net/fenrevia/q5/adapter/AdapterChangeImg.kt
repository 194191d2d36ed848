/*
 * Loads each image entry's fileUrl into its row through Glide, showing default_img while loading
 * and on failure, and reports image taps to the ItemActionListener as action "1" with the row's
 * adapter position.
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

class AdapterChangeImg(
    lsBn: MutableList<BnUpImgFilePram>,
    val callback: ItemActionListener
) : BaseQuickAdapter<BnUpImgFilePram, BaseViewHolder>(R.layout.item_change_img, lsBn) {

    override fun convert(helper: BaseViewHolder, item: BnUpImgFilePram) {
        val img = helper.getView<ImageView>(R.id.iv_Img)
        // The application context ties the request to the app's lifetime instead of the
        // activity's.
        Glide.with(mContext.applicationContext).load(item.fileUrl).placeholder(R.drawable.default_img)
            .error(R.drawable.default_img).into(img)

        ViewUtils.setOnClick(img, object : Callback {
            override fun call() {
                callback.onItemAction("1", helper.adapterPosition)
            }
        })
    }

}
