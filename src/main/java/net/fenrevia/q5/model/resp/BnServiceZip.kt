/*
 * Serializable response model for one zip code range, from startZip to endZip, with its type and
 * its state, city and country names and codes.
 */
package net.fenrevia.q5.model.resp

import androidx.annotation.Keep

import java.io.Serializable

@Keep
class BnServiceZip: Serializable {
    var id: Int = 0
    var startZip: String = ""
    var endZip: String = ""
    var zipType: String = ""
    var state: String = ""
    var city: String = ""
    var countryCode: String = ""
    var countryName: String = ""
    var stateCode: String = ""
}
