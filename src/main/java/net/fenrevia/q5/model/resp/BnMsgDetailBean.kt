/*
 * Holds message body text with its creator and creation time.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep

@Keep
class BnMsgDetailBean {

    var companyId = 0
    var createDatetime: Long = 0
    var id = 0
    var createUserName = ""
    var noticeContent = ""
}
