/*
 * Pairs a pod status code with its name.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnOrderDetailStatus: Serializable {
	// 状态Code
	var podStatusCode: String = ""

	// 状态名称
	var podStatusName: String = ""
}
