/*
 * Holds one record of user, membership and template names with two Int ids, plus an isCheck flag
 * that starts false.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnDiaoyongResp : Serializable{
    var id:Int =0
    var userName:String =""
    var membershipName:String =""
    var membershipAccount:String =""
    var billTemplateName:String =""
    var msgroupName:String =""
    var userId:Int = 0
    var isCheck:Boolean=false
}
