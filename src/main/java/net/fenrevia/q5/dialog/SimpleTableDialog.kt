/*
 * Shows BnSimpleTableBean rows in a divided list under a fixed title and returns the tapped row
 * through SimpleTableCallback. Unlike BigChooseDialog, a tap both reports the row and closes the
 * dialog; the im_sd view closes it without a result.
 */
package net.fenrevia.q5.dialog

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.fenrevia.libroot.base.BaseDialog
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.libroot.widget.recycler.decoration.ItemDividerDecoration
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterSimpleTable
import net.fenrevia.q5.model.resp.BnSimpleTableBean

class SimpleTableDialog(
    context: Context,
    val ls: List<BnSimpleTableBean>,
    val inteDialogPlate: SimpleTableCallback
) : BaseDialog(context) {
    override fun getLayoutId(): Int  =R.layout.dialog_simple_table_select

    lateinit var adapter: AdapterSimpleTable
    override fun initView() {
        val rv = findViewById<RecyclerView>(R.id.rvSignLog)
        rv.layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.rvSignLog).addItemDecoration(ItemDividerDecoration(1))
        adapter = AdapterSimpleTable(ls.toMutableList())
        // The callback runs before dismiss, so it still sees the dialog open; the position indexes
        // ls rather than the adapter's copy, so both must keep the same order.
        adapter.setOnItemClickListener { _, _, position ->
            inteDialogPlate.onSelected(this, ls[position])
            dismiss()
        }
        findViewById<RecyclerView>(R.id.rvSignLog).adapter = adapter
        val title = findViewById<TextView>(R.id.da_title)
        title.text = context.getString(R.string.simple_table_title)
        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.im_sd)) {
            dismiss()
        }
    }
}
