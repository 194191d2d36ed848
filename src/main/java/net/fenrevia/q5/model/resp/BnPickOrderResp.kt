/*
 * Holds one page of results together with footer rows; hasNextPage stays true until it is
 * assigned.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable
import java.util.ArrayList

@Keep
class BnPickOrderResp : Serializable {

    var footer: ArrayList<BnPickOrderRespFooter> = arrayListOf()
    var hasNextPage: Boolean = true
    var type: String = ""
    var list: ArrayList<BnPickOrderRespBean> = arrayListOf()
}
