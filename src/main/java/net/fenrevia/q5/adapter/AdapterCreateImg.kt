/*
 * Shows uploaded images from each BnUpImgFilePram's signedUrl. Taps on an image are forwarded as
 * action "1" with the row position.
 */
package net.fenrevia.q5.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.fenrevia.libroot.util.setOnClick
import net.fenrevia.q5.R
import net.fenrevia.q5.model.pram.BnUpImgFilePram

class AdapterCreateImg(
    lsBn: MutableList<BnUpImgFilePram>,
    val call: ItemActionListener
) : BaseQuickAdapter<BnUpImgFilePram, BaseViewHolder>(R.layout.item_create_img, lsBn) {

    override fun convert(helper: BaseViewHolder, item: BnUpImgFilePram) {
        val ivImg = helper.getView<ImageView>(R.id.iv_img)
        mContext.let {
            // Loading through the application context ties the Glide request to the app lifecycle
            // rather than the screen's. The same drawable is shown while loading and when the load
            // fails.
            Glide.with(it.applicationContext)
                .load(item.signedUrl)
                .placeholder(R.drawable.safe_warn)
                .error(R.drawable.safe_warn)
                .into(ivImg)
        }

        // adapterPosition is read when the tap happens, so it reflects where the row sits at that
        // moment rather than at bind time.
        ivImg.setOnClick {
            call.onItemAction("1", helper.adapterPosition)
        }
    }
}
