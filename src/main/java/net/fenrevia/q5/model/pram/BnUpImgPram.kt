/*
 * Plain string holder, not Serializable, with every field defaulting to empty.
 */
package net.fenrevia.q5.model.pram

import androidx.annotation.Keep

@Keep
class BnUpImgPram {
    var originName = ""
    var source = ""
    var owner = ""
}
