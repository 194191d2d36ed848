/*
 * Serializable filter conditions, where each date range is a start and end pair of nullable Long
 * values.
 */
package net.fenrevia.q5.model.pram

import androidx.annotation.Keep
import java.io.Serializable

/**
 * 筛选条件实体
 */
@Keep
class BnChoosePram : Serializable {
    var membershipId: Int? = null   //点单人
    var destIds = arrayOfNulls<Int>(0)     //仓点
    var productIds = arrayOfNulls<Int>(0)   //产品


    /**
     * Each range bound starts at 0L rather than null, so an unset bound and a bound of zero look
     * the same.
     */
    var orderDatetimeStart: Long? = 0L
    var orderDatetimeEnd: Long? = 0L

    var daDatetimeStart: Long? = 0L     //送货日
    var daDatetimeEnd: Long? = 0L

    var puDatetimeStart: Long? = 0L   //自提日
    var puDatetimeEnd: Long? = 0L

    var state: String = ""
    var productCode:String = ""
    var membershipName:String = "" //点单人名字
    var destName:String = ""

    var isFromDialog: Boolean = false
}
