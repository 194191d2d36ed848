/*
 * Holds a record's id, company, creation time, creator name and content, defaulting to zero or
 * empty.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnMsgDetailBean : Serializable {

    var companyId = 0
    var createDatetime: Long = 0
    var id = 0
    var createUserName = ""
    var noticeContent = ""
}
