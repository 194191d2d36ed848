/*
 * An empty class with no members; it holds no data or behavior.
 */
package net.fenrevia.q5.model.resp

class ResponseMarkerC {
}
