/*
 * Holds an ardedName and ardedCode pair, both empty by default.
 */
package net.fenrevia.q5.model

@androidx.annotation.Keep
class BnKemu {
    var ardedName:String = ""
    var ardedCode:String = ""
}
