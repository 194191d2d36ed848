/*
 * Serializable bean for a problem-shipment status record, whose fields start as 0 or empty strings
 * rather than null.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep

import java.io.Serializable

/**
 * Keep stops code shrinking from removing or renaming this class and its fields, so mapping by
 * name keeps working.
 */
@Keep
class BnProblemStatus : Serializable {

    var companyId: Int = 0
    var createDatetime: Long = 0//创建时间戳
    var dataTimestamp: Long = 0
    var id: Int = 0
    var replyLimit: Int = 0//回复时限
    var problemStatusName: String = ""
    var problemStatusCode: String = ""
    var createUserName: String = ""
    var handlePost: String = ""
    /**
     * 问题件类型，判断状态是否在 问题件快递员节点权限 中，是-》在，否则为否
     *
     * */
    var ispublicMembership: String = ""

    var isusing: String = ""
    var modifyUserName: String = ""
    var noticePosts: String = ""//跟handlePost有关系
    var problemRemark: String = ""//需要处理方式
    var problemStage: String = ""//问题件处理阶段，0为揽件前处理，1为揽件后运输中处理
    var problemType: String = ""//1-问题件类型，0为清关异常
}
