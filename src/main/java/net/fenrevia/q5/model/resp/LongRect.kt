/*
 * Holds a rectangle's four Long edges, which default to 0 and can be set only inside the class.
 */
package net.fenrevia.q5.model.resp

class LongRect(){
    var left: Long = 0
        private set
    var top: Long = 0
        private set
    var right: Long = 0
        private set
    var bottom: Long = 0
        private set
}
