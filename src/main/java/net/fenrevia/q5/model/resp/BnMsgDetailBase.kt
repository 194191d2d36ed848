/*
 * Holds one message record's sender, receiver, notice and timing fields as mutable properties,
 * each starting at zero or an empty string rather than null.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Keep stops code shrinking from removing or renaming the class and its properties.
 */
@Keep
class BnMsgDetailBase : Serializable {
    var companyId = 0
    var createDatetime: Long = 0
    var id = 0
    var noticeBusiId = 0
    var noticeContentId = 0
    var noticeMessageId = 0
    var readDatetime: Long = 0
    var receUserId = 0;
    var sendDatetime: Long = 0
    var sendTimes = 0
    var sendUserId = 0
    var isread = ""
    var msgKey = ""
    var noticeBusiType = ""
    var noticeNodeCode = ""
    var noticeReplyType = ""
    var noticeTitle = ""
    var receUserName = ""
    var receUserType = ""
    var sendType = ""
    var sendUserName = ""
}
