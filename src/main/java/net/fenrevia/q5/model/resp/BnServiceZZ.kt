package net.fenrevia.q5.model.resp

import androidx.annotation.Keep

import java.io.Serializable

@Keep
class BnServiceZZ : Serializable {

    var zip: String = ""//提货地址邮编
    var countryCode: String = ""//国家代码
    var residenceType: String = ""//住宅类型（RESIDENTIAL 或非 RESIDENTIAL）
    /**
     * state stays an empty string when the address has no state code.
     */
    var state: String = ""// 州代码（如果有）
    var city: String = ""// 城市
    var addr: String = ""//　地址
    var addrType: String = ""//地址类型
}
