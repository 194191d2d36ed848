/*
 * Carries the values sent for one board scan, with the scanning site taken from ApiClient.
 */
package net.fenrevia.q5.model.pram

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import net.fenrevia.libroot.http.ApiClient

@Keep
class BnBoardScanPram : Serializable {
    var daboardId = 0L

    var isHasDabillNo = false
        private set

    @SerializedName("isValidRefno")
    var validRefno = false

    /**
     * Read once when the object is built, so a later site change does not reach an existing
     * instance.
     */
    val scanStatId: Int = ApiClient.getInfoSite().siteId //当前站点ID
    var scanNo = "" //扫描到的编码

    var daboardNo = "" //板号

    var noType = "" //扫描编码的类型
    var refno = ""
}
