/*
 * Opens the image viewer route through ARouter. It passes the whole image list as a serializable
 * extra, plus the tapped index, so the viewer can start at that image.
 */
package net.fenrevia.q5.adapter

import com.alibaba.android.arouter.launcher.ARouter
import net.fenrevia.q5.model.resp.BnOrderDetailFujian

class ProblemImageOpener internal constructor(private val list: ArrayList<BnOrderDetailFujian>) : ItemActionListener {
    override fun onItemAction(type: String, i: Int) {
        ARouter.getInstance().build("/zmrj/ShowProblemImgActivity")
            .withSerializable("list", list)
            .withInt("index", i)
            .navigation()
    }
}
