/*
 * Serializable record of one uploaded file, kept from code shrinking by @Keep.
 */
package net.fenrevia.q5.model.pram

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnUpImgFilePram : Serializable {
    var id = 0
    var fileId = ""
    var fileName = ""
    var fileExt = ""
    var fileUrl = ""
    var fileSize = 0L
    var orderFileType = ""
    /**
     * The only nullable field, starting as null.
     */
    var orderId: Long? = null
    var signedUrl = ""  //簽發網址
}
