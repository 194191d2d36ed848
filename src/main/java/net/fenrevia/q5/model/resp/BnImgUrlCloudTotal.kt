/*
 * Holds details of one stored file plus an initially empty String map of request parameters.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class BnImgUrlCloudTotal :Serializable {
    /**
     * expire alone is nullable, starting as null.
     */
    var expire:Long? = null
    var downloadUrl:String=""
    var fileId:String=""
    var originName:String=""
    var requestParams:HashMap<String,String> = hashMapOf()
    var signedUrl:String=""
}
