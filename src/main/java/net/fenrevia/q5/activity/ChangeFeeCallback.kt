/*
 * Fills an open fee-change dialog from a fee-request response. On success it stores the response
 * on the dialog and copies its item code, currency and calculation unit into the dialog's fields
 * and views. The calculation unit decides whether the price row shows and which order quantity
 * labels it. The dialog's unit list and order detail are read here.
 */
package net.fenrevia.q5.activity

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.ui.view.ViewClearEditText
import net.fenrevia.q5.R
import net.fenrevia.q5.model.resp.BnCHangeFeeBean

/**
 * The loadingView goes to BaseObserver, and the dialog is kept so onSuccess can write into it.
 */
class ChangeFeeCallback internal constructor(loadingView: LoadingView?, private val dialog: DialogFeeChange) : BaseObserver<BnCHangeFeeBean>(loadingView) {
    override fun onSuccess(bnRsps: BnCHangeFeeBean) {
        // Assigned first because every later line reads back through dialog.feeBean.
        dialog.feeBean = bnRsps
        dialog.kemuCode = dialog.feeBean.ardedCode
        dialog.findViewById<TextView>(R.id.tvKemu).text = dialog.feeBean.ardedName
        dialog.currency = dialog.feeBean.chargeCur
        dialog.findViewById<TextView>(R.id.tvMoneyUnit).text = dialog.feeBean.chargeCur
        dialog.calcUnit = dialog.feeBean.calcUnit
        // Only entries whose fieldNo equals calcUnit change the price row. If none match, the row
        // and unit labels keep their earlier values; with duplicate matches, the last fieldName
        // wins.
        for (unit in dialog.calcUnits) {
            if (unit.fieldNo == dialog.calcUnit) {
                when (dialog.calcUnit) {
                    "TICKET" -> {
                        dialog.findViewById<LinearLayout>(R.id.lyPrice).visibility = View.GONE
                        dialog.findViewById<TextView>(R.id.tvPriceUnit).text = "" //票
                        dialog.findViewById<ViewClearEditText>(R.id.etPrice).setText("")
                    }
                    "VOLCBM" -> {
                        dialog.findViewById<LinearLayout>(R.id.lyPrice).visibility = View.VISIBLE
                        // The label joins the order quantity to its unit, so puVolcbm 2.5 shows
                        // "2.5CBM".
                        dialog.findViewById<TextView>(R.id.tvPriceUnit).text = "${dialog.orderDetail.puVolcbm}CBM"
                    }
                    "PCS" -> {
                        dialog.findViewById<LinearLayout>(R.id.lyPrice).visibility = View.VISIBLE
                        dialog.findViewById<TextView>(R.id.tvPriceUnit).text = "${dialog.orderDetail.puPcs}件" //件
                    }
                    "WEIG" -> {
                        dialog.findViewById<LinearLayout>(R.id.lyPrice).visibility = View.VISIBLE
                        dialog.findViewById<TextView>(R.id.tvPriceUnit).text = "${dialog.orderDetail.arWeig}KG" //KG
                    }
                    "ACTUAL" -> {
                        dialog.findViewById<LinearLayout>(R.id.lyPrice).visibility = View.VISIBLE
                        dialog.findViewById<TextView>(R.id.tvPriceUnit).text = "${dialog.orderDetail.puActual}KG" //KG
                    }
                }
                dialog.findViewById<TextView>(R.id.tvUnit).text = unit.fieldName
            }
        }
        dialog.findViewById<ViewClearEditText>(R.id.etMoney).setText("${dialog.feeBean.charge}")
        dialog.findViewById<ViewClearEditText>(R.id.etGS).setText(dialog.feeBean.formula)
        // The unit price is the formula text before the first '*', so "12.5*3" gives "12.5"; with
        // no '*' the whole formula is used. TICKET units leave it empty.
        dialog.findViewById<ViewClearEditText>(R.id.etPrice).setText(if (dialog.calcUnit == "TICKET") "" else dialog.feeBean.formula.substringBefore('*'))
        dialog.findViewById<ViewClearEditText>(R.id.etInRemark).setText(dialog.feeBean.remark)
        dialog.findViewById<ViewClearEditText>(R.id.etOutRemark).setText(dialog.feeBean.remark2)
    }
}
