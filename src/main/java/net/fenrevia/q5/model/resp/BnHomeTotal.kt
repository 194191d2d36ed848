/*
 * Holds one count per shipment state plus ALL; nothing here sums the others, so ALL is only what
 * gets assigned.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnHomeTotal :Serializable{

    var TODISPATCH: Int = 0 // 待派送
    var PICKUPED: Int = 0  // 已揽收
    var RECEIVED: Int = 0 //已收货
    var CANCELEN: Int = 0 // 已取消
    var TORECEIVE: Int = 0 //待收货
    var ALL : Int = 0
}
