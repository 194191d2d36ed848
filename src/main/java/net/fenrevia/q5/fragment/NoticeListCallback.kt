/*
 * Receives the home-screen notice response and appends its entries to HomeFragment's notice list.
 * It then writes the joined titles into the marquee and toggles the unread dot. The view is only
 * touched while the fragment is visible.
 */
package net.fenrevia.q5.fragment

import android.view.View
import android.widget.TextView
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnMsgHome
import net.fenrevia.q5.util.MarQueeTextView
import io.reactivex.Observable

class NoticeListCallback(
        loadingView: LoadingView?,
        private val homeFragment: HomeFragment,
        source: Observable<String>
) : BaseObserver<BnMsgHome>(loadingView) {
    override fun onSuccess(lsBnRsps: BnMsgHome) {
        // Notices are appended without clearing, so repeated calls add to the entries already held
        // by HomeFragment.
        if (lsBnRsps.list.isNotEmpty()) {
            homeFragment.notices.addAll(lsBnRsps.list)
        }
        val s = homeFragment.joinNoticeTitles(homeFragment.notices)
        if (homeFragment.visible) {
            // An empty joined string shows the no-notice text instead, and the dot keeps whatever
            // visibility it had before.
            if (s == "") {
                homeFragment.requireView().findViewById<MarQueeTextView>(R.id.tvHomeNotice)
                        .text = homeFragment.getString(R.string.home_no_notice)
            } else {
                homeFragment.requireView().findViewById<MarQueeTextView>(R.id.tvHomeNotice).text = s
                // Set when any notice has isread "N". For example, read flags "Y" and "N" show the
                // dot, and all "Y" hides it.
                var i = false
                homeFragment.notices.forEach {
                    if (it.isread == "N") {
                        i = true
                    }
                }
                if (i) {
                    homeFragment.requireView().findViewById<TextView>(R.id.tvDot).visibility = View.VISIBLE
                } else {
                    homeFragment.requireView().findViewById<TextView>(R.id.tvDot).visibility = View.GONE
                }
            }
        }
    }
}
