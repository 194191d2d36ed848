/*
 * Holds one page of notice items for the home list, plus a next-page flag.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable
import java.util.ArrayList

@Keep
class BnMsgHome :Serializable{
    var hasNextPage = false
    var list = ArrayList<BnMsgHomeBean>()
}
