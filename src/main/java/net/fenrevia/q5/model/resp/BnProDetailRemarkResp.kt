/*
 * Holds a typed remark and a mutable click flag starting false.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnProDetailRemarkResp : Serializable{
    var quoteRemarkType = ""
    var quoteRemarkTypeName = ""
    var remark = ""
    var click = false
}
