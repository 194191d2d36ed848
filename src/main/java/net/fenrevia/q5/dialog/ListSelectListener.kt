/*
 * Receives the ListDialog and the tapped item's text; dismissing is left to it.
 */
package net.fenrevia.q5.dialog

interface ListSelectListener {
    fun onListItemSelected(dialog: ListDialog, value: String)
}
