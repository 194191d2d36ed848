/*
 * Holds one reply to a problem: author, time, text, state and attached files.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnProblemRespRemarkBean : Serializable {
    var companyId: Int = 0
    var id: Int = 0
    var orderId: Int = 0
    var problemId: Int = 0
    var replyDatetime: Long = 0L
    var replyUserId: Int = 0
    var fileIds: String = ""
    /**
     * Typed as BnOrderDetailFujian, unlike the Any-typed lists in BnProblemRespBean.
     */
    var fileList = listOf<BnOrderDetailFujian>()
    var jobno: String = ""
    var noticeUserIds: String = ""
    var problemState: String = ""
    var replyConent: String = ""
    var replyUserName: String = ""
}
