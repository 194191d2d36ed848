/*
 * Holds first and last login and delivery times as Long fields that start at 0, and is
 * Serializable so it can travel in an Intent or Bundle.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

// 会员登录与交付时间 (BnVipManagerDetail.membershipLastState)
@Keep
class MembershipLastState : Serializable {
    var firstLoginDatetime: Long = 0 //   	首次登录时间
    var lastLoginDatetime: Long = 0 //   	最后一次登录时间
    var firstDeliDatetime: Long = 0 //   	首次交付时间
    var lastDeliDatetime: Long = 0 //   	最后一次交付时间
}
