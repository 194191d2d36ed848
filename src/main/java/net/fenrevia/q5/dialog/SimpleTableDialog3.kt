/*
 * Lists BnSimpleTableBean entries under a title set from a string resource. A tap hands the entry
 * and this dialog to a SimpleTableListener, then dismisses. The close view dismisses without a
 * callback.
 */
package net.fenrevia.q5.dialog

import android.content.Context
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.widget.recycler.decoration.ItemDividerDecoration
import net.fenrevia.libroot.base.BaseDialog
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterSimpleTable
import net.fenrevia.q5.model.resp.BnSimpleTableBean

class SimpleTableDialog3(
    context: Context,
    val items: List<BnSimpleTableBean>,
    val listener: SimpleTableListener,
) : BaseDialog(context) {
    override fun getLayoutId(): Int {
        return R.layout.dialog_simple_table
    }

    lateinit var adapter: AdapterSimpleTable
    override fun initViews() {
        val gv: RecyclerView = findViewById(R.id.rvSignLog)
        gv.layoutManager = LinearLayoutManager(context)
        gv.addItemDecoration(ItemDividerDecoration(1))
        // The adapter holds a copy. Clicks index the original items, whose order matches, so
        // position N returns the Nth bean.
        adapter = AdapterSimpleTable(items.toMutableList())
        adapter.setOnItemClickListener { adapter, view, position ->
            listener.onSimpleTableSelected(this@SimpleTableDialog3, items[position])
            dismiss()
        }
        gv.adapter = adapter
        // The title is set in code here, replacing whatever text the layout holds.
        findViewById<TextView>(R.id.da_title).text = context.getString(R.string.intef1)
        ViewUtils.setOnClick(findViewById(R.id.im_sd), object : Callback {
            override fun call() {
                dismiss()
            }
        })
    }
}
