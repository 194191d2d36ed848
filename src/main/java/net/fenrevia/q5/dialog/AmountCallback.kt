/*
 * Receives the number the user confirmed in an AmountDialog, together with that dialog.
 */
package net.fenrevia.q5.dialog

interface AmountCallback {
    fun onConfirmed(dialog: AmountDialog, amount: Double)
}
