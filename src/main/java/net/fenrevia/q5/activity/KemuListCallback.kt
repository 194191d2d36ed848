/*
 * On success, replaces the dialog's kemus list with the fetched entries. For an entry whose
 * ardedCode is "01", it shows the name in tvKemu and stores the code as kemuCode.
 */
package net.fenrevia.q5.activity

import android.widget.TextView
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.q5.R
import net.fenrevia.q5.model.BnKemu

class KemuListCallback internal constructor(loadingView: LoadingView?, private val dialog: DialogFeeChange) : BaseObserver<List<BnKemu>>(loadingView) {
    override fun onSuccess(bnRsps: List<BnKemu>) {
        dialog.kemus.clear()
        dialog.kemus.addAll(bnRsps)
        // With several "01" entries the last one wins. With none, tvKemu and kemuCode keep their
        // earlier values.
        for (kemu in dialog.kemus) {
            if ("01" == kemu.ardedCode) {
                dialog.findViewById<TextView>(R.id.tvKemu).text = kemu.ardedName
                dialog.kemuCode = kemu.ardedCode
            }
        }
    }
}
