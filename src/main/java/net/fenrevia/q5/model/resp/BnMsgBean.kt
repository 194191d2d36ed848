/*
 * Holds one message entry, with fields bound by name when parsed; any key the JSON lacks leaves
 * its field at zero or an empty string.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnMsgBean : Serializable {
    var companyId = 0
    /**
     * Times are Long, so large numeric values fit where an Int would overflow.
     */
    var createDatetime: Long = 0
    var id = 0
    var isread = ""
    var msgKey = ""
    var noticeBusiType = ""
    var noticeContentId = 0
    var noticeMessageId = 0
    var noticeNodeCode = ""
    var noticeReplyType = ""
    var noticeTitle = ""
    var noticePublicTitle = ""
    var readDatetime: Long = 0
    var receUserId = 0;
    var receUserName = ""
    var createUserName = ""
    var receUserType = ""
    var sendDatetime: Long = 0
    var sendTimes = 0
    var sendType = ""
    var sendUserId = 0
    var sendUserName = ""

}
