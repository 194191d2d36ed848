/*
 * Holds one page of BnMsgBean items and a flag for whether a further page exists.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable
import java.util.ArrayList

@Keep
class BnMsg : Serializable {
    var list = ArrayList<BnMsgBean>()
    var hasNextPage = false

}
