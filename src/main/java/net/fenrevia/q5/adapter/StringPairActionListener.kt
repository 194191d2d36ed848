/*
 * Single-method callback that passes a key and a value, both strings.
 */
package net.fenrevia.q5.adapter

interface StringPairActionListener {
    fun onStringPairAction(key: String, value: String)
}
