/*
 * Edits a list of piece rows inside llSize, each with a count and four numbers: actual, length,
 * width and height. Rows start from pram.pcsList. On the query button every row is parsed and
 * checked, and only when all rows pass does pram get the new list and return to the caller with
 * RESULT_OK.
 */
package net.fenrevia.q5.activity

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import kotlinx.android.synthetic.main.dialog_single_size.*
import kotlinx.android.synthetic.main.item_single_size.view.*
import net.fenrevia.libroot.util.setOnClick
import net.fenrevia.libroot.util.showToast
import net.fenrevia.q5.R
import net.fenrevia.q5.model.pram.BnPcs
import net.fenrevia.q5.model.pram.BnProQueryPram

@Route(path = "/zmrj/DialogSingleSize")
open class DialogSingleSize : BaseActivity() {
    @JvmField
    @Autowired(name = "pram")
    var pram = BnProQueryPram()

    override fun initConfig() {
        // Injection runs here so pram is filled from the Intent before initViews builds rows from
        // it.
        ARouter.getInstance().inject(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_single_size
    }

    override fun initViews() {
        pram.pcsList.forEach { addRow(it) }
        // With no saved pieces, the user starts from one row showing count 1 and empty measures.
        if (pram.pcsList.isEmpty()) addRow(BnPcs().apply { pcs = 1 })
        btAdd.setOnClick { addRow(BnPcs().apply { pcs = 1 }) }
        im_sd.setOnClick { finish() }
        btQuery.setOnClick {
            val list = ArrayList<BnPcs>()
            for (i in 0 until llSize.childCount) {
                val row = llSize.getChildAt(i)
                val pcs = BnPcs().apply {
                    pcs = row.etSPcs.text.toString().trim().toIntOrNull() ?: 0
                    actual = num(row.etSWeig)
                    length = num(row.etSLength)
                    width = num(row.etSWidth)
                    height = num(row.etSHeight)
                }
                // One bad row rejects the whole submission and returns nothing. A blank or
                // non-numeric field parses to 0 and fails, so a row of 2, 3.5, 40, 30 with an
                // empty height shows the toast.
                if (pcs.pcs < 1 || pcs.actual <= 0 || pcs.length <= 0 || pcs.width <= 0 || pcs.height <= 0) {
                    showToast(R.string.single_size_incomplete)
                    return@setOnClick
                }
                list.add(pcs)
            }
            // Deleting every row leaves an empty list, which is rejected the same way.
            if (list.isEmpty()) {
                showToast(R.string.single_size_incomplete)
                return@setOnClick
            }
            pram.pcsList = list
            setResult(Activity.RESULT_OK, Intent().putExtra("data", pram))
            finish()
        }
    }

    /**
     * Trims the text and parses it as a double; blank or non-numeric text gives 0.0.
     */
    private fun num(et: EditText): Double = et.text.toString().trim().toDoubleOrNull() ?: 0.0

    private fun addRow(pcs: BnPcs) {
        val row = layoutInflater.inflate(R.layout.item_single_size, llSize, false)
        // Zero or negative values show as empty fields rather than 0, so a fresh row displays only
        // its count.
        row.etSPcs.setText(if (pcs.pcs > 0) pcs.pcs.toString() else "")
        row.etSWeig.setText(if (pcs.actual > 0) pcs.actual.toString() else "")
        row.etSLength.setText(if (pcs.length > 0) pcs.length.toString() else "")
        row.etSWidth.setText(if (pcs.width > 0) pcs.width.toString() else "")
        row.etSHeight.setText(if (pcs.height > 0) pcs.height.toString() else "")
        // The delete link removes only its own row view, and rows are read back in their current
        // order in llSize.
        row.tvSDel.setOnClick { llSize.removeView(row) }
        llSize.addView(row)
    }
}
