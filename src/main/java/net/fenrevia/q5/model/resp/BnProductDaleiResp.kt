package net.fenrevia.q5.model.resp

import androidx.annotation.Keep

import java.io.Serializable

@Keep
class BnProductDaleiResp : Serializable{
    var count: Int = 0
    var id: Int = 0
    /**
     * isCheck stays false unless the incoming data sets it true.
     */
    var isCheck: Boolean = false

    var productLargeName: String = ""//对应 产品大类 name

    var deliveryAgentName: String = ""//对应 maill

    var channelName: String = ""//对应 Category

    var authorName: String = ""//对应name
}
