/*
 * Serializable record with agent name, code and two id forms.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import java.io.Serializable

@Keep
class BnDaili:Serializable {
    var companyId: Int = 0
    var agentName: String = ""
    var id: Int? = null
    var idStr: String = ""
    var agentCode: String = ""
    /**
     * fastjson reads and writes this property under the JSON key isusing.
     */
    @JSONField(name = "isusing")
    var using: String = ""
}
