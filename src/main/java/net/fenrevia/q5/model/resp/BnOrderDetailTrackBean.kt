/*
 * Holds one pod tracking entry of an order: who created it, its times, status code, name and
 * remarks. fastjson reads and writes onlyCompany under the JSON key isonlyCompany.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import java.io.Serializable

@Keep
class BnOrderDetailTrackBean: Serializable {

	var companyId: Int = 0

	var createDatetime: Long = 0

	var hasChange: Boolean = false

	var id: Int = 0

	// 单号
	var orderId: Int = 0

	/**
	 * A Long time value kept apart from createDatetime, both defaulting to 0.
	 */
	var podDatetime: Long = 0

	var podStatId: Int = 0

	// 操作人
	var createUserName: String = ""

	var podNo: String = ""

	var podNoType: String = ""

	var podSource: String = ""

	// 跟踪类型
	var podStatName: String = ""

	// 跟踪编号
	var podStatusCode: String = ""

	// pod备注
	var podStatusRemark: String = ""

	var podSystemCode: String = ""

	// 是否只显示自己公司信息
	@JSONField(name = "isonlyCompany")
	var onlyCompany: String = ""
}
