/*
 * Holds a login result: IM user number, avatar, token and BnInfoUser details.
 */
package net.fenrevia.q5.model

import net.fenrevia.libroot.model.BnInfoUser

@androidx.annotation.Keep
class BnRspsLogin {
    var imuserNo:String = ""
    //头像
    var avatar:String = ""
    //登陆token
    var token:String = ""
    //用户信息
    var userInfo:BnInfoUser = BnInfoUser()
}
