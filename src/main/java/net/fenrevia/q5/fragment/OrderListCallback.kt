/*
 * Puts one page of the order-list response into the fragment's shared order list and redraws it.
 * The fragment sets refreshing before it sends the request. This observer reads that flag when the
 * response arrives to decide whether the page replaces orders (first page) or is appended to it
 * (later pages). Each item of the new page then gets its display names filled in from the
 * response's replace rules, and the fragment's adapter is notified once at the end.
 */
package net.fenrevia.q5.fragment

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnOrderResp

/**
 * Holds the fragment directly, so it reads and changes the fragment's orders, refreshing and
 * adapterSign. adapterSign must already be assigned when a response arrives.
 */
internal class OrderListCallback(loadingView: LoadingView?, private val fragment: OrderListFragment) : BaseObserver<BnOrderResp>(loadingView) {

    @SuppressLint("NotifyDataSetChanged")
    override fun onSuccess(bnRsps: BnOrderResp) {
        // True after a pull-to-refresh or a filter result, both of which also reset pageNum to 1;
        // false after a load-more.
        if (fragment.refreshing) {
            fragment.orders.clear()
            fragment.orders.addAll(bnRsps.list)
            // The empty-state view is toggled only in this branch, so appending an empty later
            // page leaves it as it was.
            if (fragment.orders.size == 0) {
                fragment.requireView().findViewById<LinearLayout>(R.id.ivRefreshEmpty)
                    .visibility = View.VISIBLE
            } else {
                fragment.requireView().findViewById<LinearLayout>(R.id.ivRefreshEmpty)
                    .visibility = View.GONE
            }
            // Only items of this page are enriched. They are the same objects just added to
            // orders, so the changes show after the notify below. Each rule looks up the item's id
            // as a string, e.g. withStatId 7 is looked up as key "7" in that rule's dataMap.
            for (bnOrderRespBean in bnRsps.list) {
                for (replaces in bnRsps.replaces) {
                    if (replaces.sourceField == "withStatId") {
                        bnOrderRespBean.withStatName = fragment.resolveMapValue(
                            bnOrderRespBean.withStatId.toString(),
                            (replaces.dataMap)
                        )
                    }
                    if (replaces.sourceField == "destId") {
                        bnOrderRespBean.destName = fragment.resolveMapValue(
                            bnOrderRespBean.destId.toString(),
                            (replaces.dataMap)
                        )
                    }
                    // productId feeds two rules, told apart by newField: one fills productCode,
                    // the other productName.
                    if (replaces.sourceField == "productId" && replaces.newField == "productCode") {
                        bnOrderRespBean.productCode = fragment.resolveMapValue(
                            bnOrderRespBean.productId.toString(),
                            (replaces.dataMap)
                        )
                    }
                    if (replaces.sourceField == "productId" && replaces.newField == "productName") {
                        bnOrderRespBean.productName = fragment.resolveMapValue(
                            bnOrderRespBean.productId.toString(),
                            (replaces.dataMap)
                        )
                    }
                }
            }
        } else {
            // Load-more branch: the page is appended after the existing rows and enriched the same
            // way as above.
            fragment.orders.addAll(bnRsps.list)
            for (bnOrderRespBean in bnRsps.list) {
                for (replaces in bnRsps.replaces) {
                    if (replaces.sourceField == "withStatId") {
                        bnOrderRespBean.withStatName = fragment.resolveMapValue(
                            bnOrderRespBean.withStatId.toString(),
                            (replaces.dataMap)
                        )
                    }
                    if (replaces.sourceField == "destId") {
                        bnOrderRespBean.destName = fragment.resolveMapValue(
                            bnOrderRespBean.destId.toString(),
                            (replaces.dataMap)
                        )
                    }
                    if (replaces.sourceField == "productId" && replaces.newField == "productCode") {
                        bnOrderRespBean.productCode = fragment.resolveMapValue(
                            bnOrderRespBean.productId.toString(),
                            (replaces.dataMap)
                        )
                    }
                    if (replaces.sourceField == "productId" && replaces.newField == "productName") {
                        bnOrderRespBean.productName = fragment.resolveMapValue(
                            bnOrderRespBean.productId.toString(),
                            (replaces.dataMap)
                        )
                    }
                }
            }
        }

        // A full redraw, since rows may have been both replaced and renamed.
        fragment.adapterSign.notifyDataSetChanged()
    }
}
