/*
 * Serializable holder pairing an id and count with a mutable file list.
 */
package net.fenrevia.q5.model.pram

import androidx.annotation.Keep
import java.io.Serializable

//上傳圖片用的
@Keep
class BnUpImgMesPram : Serializable {
    var id = 0
    var pickupedPcs = 0
    var fileList = arrayListOf<BnUpImgFilePram>()
}
