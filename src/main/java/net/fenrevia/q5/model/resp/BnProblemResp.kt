/*
 * Bundles problem ids, a paging flag and five lists, each a fresh ArrayList per instance.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnProblemResp : Serializable {
    var id: Int = 0
    var orderId: Int = 0
    var footer = arrayListOf<BnProblemFooter>()
    /**
     * Starts true, so an unset value reads as more pages.
     */
    var hasNextPage: Boolean = true
    var list = arrayListOf<BnProblemRespBean>()
    var replaces = arrayListOf<BnProblemRespReplaces>()
    var problemReplyList = arrayListOf<BnProblemRespRemarkBean>()
    var baglist = arrayListOf<BnBagScan>()

}
