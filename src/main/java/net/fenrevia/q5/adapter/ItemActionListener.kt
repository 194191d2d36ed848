/*
 * Carries a string action key and a row position; both VIP adapters send it.
 */
package net.fenrevia.q5.adapter

interface ItemActionListener {
    fun onItemAction(outTyp: String,position: Int)
}
