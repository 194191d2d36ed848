/*
 * Shows a SignatureView and returns its bitmap to a SignatureListener on confirm. Confirm refuses
 * with a toast when the view yields no bitmap. Confirm does not dismiss; the listener receives
 * this dialog so it can close it. Clear wipes the view, and the close view dismisses without a
 * callback.
 */
package net.fenrevia.q5.dialog

import android.content.Context
import android.graphics.Bitmap
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.base.BaseDialog
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.SignatureView

class SignatureDialog(
    context: Context,
    val listener: SignatureListener,
) : BaseDialog(context) {
    override fun getLayoutId(): Int {
        return R.layout.dialog_sign_f
    }

    override fun initViews() {
        ViewUtils.setOnClick(findViewById(R.id.conform), object : Callback {
            override fun call() {
                val mSignatureView = findViewById<SignatureView>(R.id.id_sign_f)
                val signatureBitMap: Bitmap? = mSignatureView.getBItmap_f()
                // A null bitmap from getBItmap_f stops here, so the listener only ever receives a
                // non-null Bitmap.
                if (signatureBitMap == null) {
                    ViewUtils.showToast(context.getString(R.string.intesign))
                    return
                }
                listener.onSignatureConfirmed(this@SignatureDialog, signatureBitMap)
            }
        })
        ViewUtils.setOnClick(findViewById(R.id.clear), object : Callback {
            override fun call() {
                val mSignatureView = findViewById<SignatureView>(R.id.id_sign_f)
                mSignatureView.clear()
            }
        })
        ViewUtils.setOnClick(findViewById(R.id.im_sd), object : Callback {
            override fun call() {
                dismiss()
            }
        })
    }
}
