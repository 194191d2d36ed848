/*
 * Five sorting-rule text fields that start as empty strings rather than null, Serializable for
 * extras.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

// 分拣规则 (BnBagDetail.ruleObjectMap)
@Keep
class RuleObjectMap : Serializable {
    var agent = ""
    var signer = ""
    var destination = ""
    var product = ""
    var vip = ""
}
