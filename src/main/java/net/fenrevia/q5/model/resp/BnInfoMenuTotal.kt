/*
 * Wraps a menu response: the root menu nodes under roles, plus a flat list of permission strings.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import java.io.Serializable
import java.util.ArrayList

@Keep
class BnInfoMenuTotal:Serializable {
    @JSONField(name = "roles")
    var roles = ArrayList<BnInfoMenu>()
    var permissions = ArrayList<String>()
}
