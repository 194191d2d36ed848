/*
 * Serializable holder for a member's balance and arrears, with each amount kept as a string.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnVipManWaitMoney : Serializable {
    var aredArrears = ""
    var toarArrears = ""
    var balanceCur = ""//货币简码		RMB
    var balance = ""
    // 预留字段用来判定是否点了
    var isClick = false
}
