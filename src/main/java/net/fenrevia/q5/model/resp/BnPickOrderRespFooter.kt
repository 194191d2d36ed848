/*
 * Holds summary totals that accompany a list response, with every count defaulting to 0.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep

@Keep
class BnPickOrderRespFooter {
    /**
     * totalCount : 0
     * sumCount : 0
     * count1 : 0
     * count2 : 0
     * count3 : 0
     * count4 : 0
     */

    var totalCount: Int = 0
    /**
     * This class is not Serializable, unlike the two order beans.
     */
    var sumCount: Int = 0
    var count1: Int = 0
    var count2: Int = 0
    var count3: Int = 0
    var count4: Int = 0

}
