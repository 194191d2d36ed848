/*
 * Pairs message content with its send record; both start as empty objects.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnMsgDetail : Serializable {

    var noticeContent =BnMsgDetailBean()
    var baseNoticeSend = BnMsgDetailBase()
}
