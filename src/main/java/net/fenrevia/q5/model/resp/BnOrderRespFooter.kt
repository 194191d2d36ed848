/*
 * Holds the footer counts of an order list response; every count defaults to zero.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep

@Keep
class BnOrderRespFooter {
    /** 总计 */
    var totalCount: Int = 0
    /** 合计 */
    var sumCount: Int = 0
    var count1: Int = 0
    var count2: Int = 0
    var count3: Int = 0
    var count4: Int = 0
}
