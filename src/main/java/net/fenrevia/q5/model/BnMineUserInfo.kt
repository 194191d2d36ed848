/*
 * Holds one user's profile fields, with ids and names for department, station, company and role.
 */
package net.fenrevia.q5.model

@androidx.annotation.Keep
class BnMineUserInfo {

    var standardCur:String = ""
    var deptId:Int = 0
    var userEmail:String = ""
    var statId:Int = 0
    var loginType:String = ""
    var userPhone:String = ""
    var id:Int = 0
    var deptName:String = ""
    var systemLevel:String = ""
    var systemCode:String = ""
    var sex:String = ""
    /**
     * createDatetime defaults to 0, so an unset time reads as zero.
     */
    var createDatetime:Long = 0
    var userName:String = ""
    var companyId:Int = 0
    var roleName:String = ""
    var roleId:Int = 0
    var statCode:String = ""
    var companyName:String = ""
    var statName:String = ""
    var userNo:String = ""

}
