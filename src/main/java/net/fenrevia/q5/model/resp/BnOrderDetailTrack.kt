/*
 * Holds the tracking summary of one order: its ids and reference numbers, the assigned department,
 * the latest pod status with its time, and the pod entries as BnOrderDetailTrackBean items.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable
import java.util.ArrayList

@Keep
class BnOrderDetailTrack: Serializable {

	// 离仓日期
	var daDatetime: Long = 0

	// 指派部门id
	var destId: Int = 0

	// 上一个pod更新时间
	var lastPodDatetime: Long = 0

	// 订单号
	var orderId: Int = 0

	// 指派部门时间，无此完成时间
	var podDatetime: Long = 0

	// 指派部门code
	var destCode: String = ""

	// 指派部门
	var destName: String = ""

	// 客户订单号
	var jobno: String = ""

	// 客户参考单号
	var referenceno: String = ""

	// 运单号
	var refno: String = ""

	// 上一个pod更新名称
	var lastPodStatName: String = ""

	// 上一个pod更新标识code
	var lastPodStatusCode: String = ""

	// 订单状态
	var orderState: String = ""

	/**
	 * Starts as an empty list, so callers can loop over it without a null check.
	 */
	var podList: ArrayList<BnOrderDetailTrackBean> = ArrayList<BnOrderDetailTrackBean>()

}
