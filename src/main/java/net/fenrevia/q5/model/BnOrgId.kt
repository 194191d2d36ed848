/*
 * Holds a single primitiveId string, empty until set.
 */
package net.fenrevia.q5.model

@androidx.annotation.Keep
class BnOrgId {
    var primitiveId:String = ""

}
