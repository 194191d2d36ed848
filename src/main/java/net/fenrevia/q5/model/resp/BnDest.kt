/*
 * Holds one destination entry with empty or zero defaults and is Serializable.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import java.io.Serializable

@Keep
class BnDest: Serializable {
    var companyId: Int = 0
    var id: Int = 0
    var destName: String = ""
    var destNameEn: String = ""
    var destCode: String = ""
    var hotDestId: Int = 0
    var countryAlias: String = ""
    var countryCode: String = ""

    /**
     * Fastjson reads and writes this property under the JSON key isusing rather than using.
     */
    @JSONField(name = "isusing")
    var using: String = ""
}
