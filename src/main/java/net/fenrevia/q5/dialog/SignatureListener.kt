/*
 * Callback receiving the confirmed signature bitmap and its SignatureDialog.
 */
package net.fenrevia.q5.dialog

import android.graphics.Bitmap

interface SignatureListener {
    fun onSignatureConfirmed(signatureDialog: SignatureDialog, bitMap: Bitmap)
}
