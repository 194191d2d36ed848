/*
 * Merges one page of the address-list response into DialogPickAddr's shared state. On page 1 it
 * replaces the list; on later pages it appends. The server's hasNextPage value then decides
 * whether load-more may request another page.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.q5.model.resp.BnAddrTotal

class LoadAddrListCallback(loadingView: LoadingView?,
                                private val addr: DialogPickAddr
) :
     BaseObserver<BnAddrTotal>(
    loadingView
) {

    @SuppressLint("NotifyDataSetChanged")
    override fun onSuccess(bnRsps: BnAddrTotal) {
        // pageNum is read when the response arrives, not when the request was sent.
        if (addr.pageNum == 1) {
            addr.addrList.clear()
        }
        addr.addrList.addAll(bnRsps.list)
        addr.adapterSign.notifyDataSetChanged()
        addr.hasNextPage = bnRsps.hasNextPage!!
        addr.adapterSign.notifyDataSetChanged()
    }


}
