/*
 * Serializable model of a company-scoped entry with a code, a name and a string id, while the
 * numeric id stays null until set.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

import java.io.Serializable

@Keep
class BnTransCang: Serializable {
    var companyId: Int = 0
    var id: Int? = null
    var statCode: String = ""
    var statName: String = ""
    var idStr: String = ""
    /**
     * fastjson reads and writes this property under the JSON key isusing instead of using.
     */
    @JSONField(name = "isusing")
    var using: String = ""
}
