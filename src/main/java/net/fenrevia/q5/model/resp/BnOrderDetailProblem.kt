package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable
import java.util.ArrayList

/**
 * Only noticeMembershipId and replyLimit are nullable Longs, so readers must handle null there.
 * Every other field starts non-null, as zero, empty text or an empty list.
 */
@Keep
class BnOrderDetailProblem: Serializable {

	// 公司id
	var companyId: Long = 0

	// 创建日期
	var createDatetime: Long = 0

	// 创建人
	var createUserId: Long = 0

	// 问题处理人
	var handleUserId: Long = 0

	// 问题id
	var id: Long = 0

	// 订单号
	var orderId: Long = 0

	// 问题状态
	var problemStatusId: Long = 0

	// 创建人
	var createUserName: String = ""

	// 入仓编号
	var entryNo: String = ""

	// 文件列表
	var fileIds: String = ""

	// 文件列表
	var fileList: ArrayList<Any> = ArrayList<Any>()

	// 是否公开会员
	var ispublicMembership: String = ""

	// 客户运单号
	var jobno: String = ""

	// 问题通知会员id
	var noticeMembershipId: Long? = 0

	// 通知处理人
	var noticeUserIds: String = ""

	// 问题备注
	var problemRemark: String = ""

	// 问题回复
	var problemReplyList: ArrayList<String> = ArrayList<String>()

	// 问题状态
	var problemStage: String = ""

	// 问题状态
	var problemState: String = ""

	// 问题状态
	var problemStatusName: String = ""

	// 问题类型
	var problemType: String = ""

	// 回复期限
	var replyLimit: Long? = 0
}
