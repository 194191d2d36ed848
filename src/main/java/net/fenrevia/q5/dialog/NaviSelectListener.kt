/*
 * Receives NaviDialog and the tapped option's displayed string, not its index.
 */
package net.fenrevia.q5.dialog

interface NaviSelectListener {
    fun onNaviSelected(dialog: NaviDialog, value: String)
}
