/*
 * Holds one notice entry of the home list, bound by property name, with its validity window given
 * by validStartDatetime and validEndDatetime.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnMsgHomeBean :Serializable{
     var companyId = 0
    var createDatetime: Long = 0
    var id = 0
    var noticeContentId = 0
    var noticeSystemId = 0
    var readUserTimes = 0
    var sendDatetime: Long = 0
    var sendUserId = 0
    var validEndDatetime: Long = 0
    var validStartDatetime: Long = 0
    var createUserName = ""
    /**
     * Flags such as ispopup, isread and istop are strings, not Booleans, so compare them as text.
     */
    var ispopup = ""
    var isread = ""
    var issendEmp = ""
    var issendMembership = ""
    var istop = ""
    var noticePublicLevel = ""
    var noticePublicTitle = ""
    var noticeTitle = ""
    var sendUserName = ""
}
