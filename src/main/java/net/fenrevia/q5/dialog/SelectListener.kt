/*
 * Callback taking a ConfirmDialog through its single onSelected method.
 */
package net.fenrevia.q5.dialog

interface SelectListener {
    fun onSelected(confirmDialog: ConfirmDialog)
}
