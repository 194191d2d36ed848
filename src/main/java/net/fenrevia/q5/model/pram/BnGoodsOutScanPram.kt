/*
 * Values of one goods-out scan; unlike the board scan class, scanStatId here starts at 0 and is
 * not filled from site info.
 */
package net.fenrevia.q5.model.pram

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
class BnGoodsOutScanPram:Serializable{

    var dabillId = 0
    var scanStatId = 0
    @SerializedName("isValidRefno")
    var validRefno = false
    var scanNo = "" //扫描到的编码
    var noType : String = ""      //扫描编码的类型


    var deliveryAgentIds = ""   //多个用逗号隔开
    var deliveryAgentNames  = ""
    var deliveryChannelNames  = ""

    var dabillNo = ""

    var refno = ""  //参考号

}
