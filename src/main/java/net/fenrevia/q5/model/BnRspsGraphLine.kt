/*
 * One graph point: a Long axis value and a pcs count.
 */
package net.fenrevia.q5.model

@androidx.annotation.Keep
class BnRspsGraphLine {
    var axis:Long = 0
    var pcs = 0
}
