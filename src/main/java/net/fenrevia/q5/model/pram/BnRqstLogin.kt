/*
 * In this login request, loginType, verificationCode and systemCode are fixed vals, so only
 * userNo, passwd and company can be set.
 */
package net.fenrevia.q5.model.pram

import androidx.annotation.Keep

@Keep
class BnRqstLogin {
    val loginType: String = "PHONE"
    var userNo: String = ""
    var passwd: String = ""
    val verificationCode: String = ""
    val systemCode: String = "MMS.APP.T"
    var company : String  = ""
}
