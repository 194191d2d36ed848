/*
 * Holds PDF field and template text; onlyUrl stays null when the isOnlyUrl key is absent, which
 * keeps that case apart from false.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import java.io.Serializable

@Keep
class BnPdfData : Serializable {
    var fieldData = ""
    var templateData = ""

    @field:JSONField(name = "isOnlyUrl")
    var onlyUrl: Boolean? = null
}
