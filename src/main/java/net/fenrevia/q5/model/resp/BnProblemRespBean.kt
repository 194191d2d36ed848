/*
 * Holds one problem record: creator, handler, status, last reply, and order and product ids, each
 * field a var starting at zero, empty string or empty list.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnProblemRespBean : Serializable {
    var companyId: Int = 0
    /**
     * Times are Long values starting at 0L, so an unset time reads as zero.
     */
    var createDatetime: Long = 0L
    var createUserId: Int = 0
    var createUserName: String = ""
    var dataTimestamp: Long = 0L
    var deliveryAgentId: Int = 0
    var deliveryChannelId: Int = 0
    var destId: Int = 0
    var entryNo: String = ""
    var fileIds: String = ""
    /**
     * Elements are typed Any, so each one must be cast before use.
     */
    var fileList = listOf<Any>()
    var handleUserId: Int = 0
    var handleUserName: String = ""
    var id: Int = 0
    var problemStatusId: Int = 0
    var problemStatusName: String = ""
    var ispublicMembership: String = ""
    var jobno: String = ""
    var lastReplyConent: String = ""
    var lastReplyDatetime: Long = 0L
    var lastReplyUserName: String = ""
    var membershipAccount: String = ""
    var membershipName: String = ""
    var noticeUserIds: String = ""
    var orderId: Int = 0
    var problemId: Int = 0
    /**
     * Also untyped Any here, while BnProblemResp carries replies as typed BnProblemRespRemarkBean
     * lists.
     */
    var problemReplyList: List<Any> = listOf()
    var problemRemark: String = ""
    var problemStage: String = ""
    var problemState: String = ""
    var problemType: String = ""
    var productId: Int = 0
    var puPcs: Int = 0
    var referenceno: String = ""
    var refno: String = ""
    var saleStatId: Int = 0
    var salesUserId: Int = 0
}
