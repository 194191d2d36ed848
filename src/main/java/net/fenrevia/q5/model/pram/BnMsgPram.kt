/*
 * Paging request where pageNum starts at 1 and pageSize stays fixed at 50.
 */
package net.fenrevia.q5.model.pram

import androidx.annotation.Keep

@Keep
class BnMsgPram  {
    var pageNum: Int = 1
    val pageSize: Int = 50

}
