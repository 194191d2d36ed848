/*
 * Holds a name and a packages string, both empty by default.
 */
package net.fenrevia.q5.model

@androidx.annotation.Keep
class BnMaps {
    var name: String = ""
    var packages: String = ""
}
