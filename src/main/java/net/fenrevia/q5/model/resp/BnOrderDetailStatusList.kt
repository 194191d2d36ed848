/*
 * Wraps a list of BnOrderDetailStatus entries, which starts empty, not null.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable
import java.util.ArrayList

@Keep
class BnOrderDetailStatusList: Serializable {
	var list: ArrayList<BnOrderDetailStatus> = ArrayList<BnOrderDetailStatus>()
}
