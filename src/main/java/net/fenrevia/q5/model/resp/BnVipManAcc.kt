/*
 * Serializable model of one membership account transaction row, with charges, balances, totals,
 * write-off state and related dates.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep

import java.io.Serializable

@Keep
class BnVipManAcc: Serializable {
    var accountTransactionType: String = ""
    var accountTransactionTypeName: String = ""
    /**
     * Amounts, balances and totals in this class are strings, so any arithmetic on them has to
     * parse them first.
     */
    var arCharge: String = ""
    var arCur: String = ""
    var currentBalance: String = ""
    var lastBalance: String = ""
    var occurCharge: String = ""
    var remark: String = ""
    var sourceNo: String = ""
    /**
     * Nullable, so a missing time stays null, unlike puDatetime, which defaults to 0.
     */
    var transactionDatetime: Long? = null
    var membershipArNo: String = ""
    var membershipArDate: Long? = null
    var chargeCur: String = ""
    var charge: String = ""
    var totalCou: String = ""
    var totalPcs: String = ""
    var totalPc: String = ""
    var totalWeig: String = ""
    var writeoffCharge: String = ""
    var writeoffState: String = ""
    var writeoffStateName: String = ""
    var isadmin: String = ""
    var jobno: String = ""
    var puDatetime: Long = 0
    var ardedName: String = ""
}
