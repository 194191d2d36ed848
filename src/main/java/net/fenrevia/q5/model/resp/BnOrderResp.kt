/*
 * Holds one page of order results with footer totals and field replacements; hasNextPage stays
 * true unless the response sets it.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnOrderResp : Serializable {
    /** 订单列表 */
    var list: ArrayList<BnOrderRespBean> = arrayListOf()
    /** 脚注 */
    var footer: ArrayList<BnOrderRespFooter> = arrayListOf()
    /** 是否有下一页 */
    var hasNextPage: Boolean = true
    /** 替换字段 */
    var replaces: ArrayList<BnOrderRespReplaces> = arrayListOf()
}
