/*
 * Query settings: isusing defaults to Y, and fastjson writes queryVal under the key query.
 */
package net.fenrevia.q5.model.pram

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
class BnCallTabPram  {
    var isusing :String = "Y"

    val checkPage = true
    @JSONField(name = "query")
    var queryVal = ""
}
