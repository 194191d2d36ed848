/*
 * Replaces add.kemuList with the response list and preselects the item whose ardedCode is "01",
 * putting its ardedName in tvKemu and its code in kemuCode; if several match the last wins, and if
 * none match both keep their previous values.
 */
package net.fenrevia.q5.activity

import android.view.View
import android.widget.TextView
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.q5.R
import net.fenrevia.q5.model.BnKemu

class KemuCallback(loadingView: LoadingView?, internal val add: DialogFeeAdd) :
  BaseObserver<Any>(loadingView) {

  override fun onSuccess(`object`: Any) {
    updateKemu(`object` as List<BnKemu>)
  }

  fun updateKemu(bnRsps: List<BnKemu>) {
    add.kemuList.clear()
    add.kemuList.addAll(bnRsps)

    for (item in add.kemuList) {
      if ("01".equals(item.ardedCode)) {
        (add.findViewCached<View>(R.id.tvKemu) as TextView).text = item.ardedName
        add.kemuCode = item.ardedCode
      }
    }
  }

}
