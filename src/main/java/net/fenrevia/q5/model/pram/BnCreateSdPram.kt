/*
 * Contact block for a bill, held by BnCreateBillPram as sdre; all four fields start empty.
 */
package net.fenrevia.q5.model.pram

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnCreateSdPram : Serializable {
    var sdCompany = "" //公司名称
    var sdName: String = ""  //姓名
    var sdTel: String = "" //电话
    var sdAddr: String = ""  //地址
}
