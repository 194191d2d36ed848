/*
 * Shows a titled list of BnSimpleTableBean rows in a RecyclerView dialog and hands the tapped row
 * to a SimpleItemListener. initViews sets the title, installs a linear layout, a divider and the
 * adapter, then wires the close view.
 */
package net.fenrevia.q5.dialog

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.base.BaseDialog
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.libroot.widget.recycler.decoration.ItemDividerDecoration
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterSimpleTable
import net.fenrevia.q5.model.resp.BnSimpleTableBean

class TableDialog(context: Context, private val title: String, val items: List<BnSimpleTableBean>, val dialogPlate: SimpleItemListener) :
    BaseDialog(context) {

    override fun getLayoutId(): Int = R.layout.dialog_simple_table_list

    /**
     * Assigned only inside initViews, so reading it before that runs throws.
     */
    lateinit var adapter: AdapterSimpleTable

    override fun initViews() {
        findViewById<TextView>(R.id.da_title).text = title
        findViewById<RecyclerView>(R.id.rvSignLog).run {
            layoutManager = LinearLayoutManager(this@TableDialog.context)
            addItemDecoration(ItemDividerDecoration(1))
            // The adapter gets its own mutable copy, while the click handler indexes the original
            // items list; positions match only while the adapter's list stays unchanged.
            this@TableDialog.adapter = AdapterSimpleTable(items.toMutableList())
            this@TableDialog.adapter.setOnItemClickListener { _, _, position ->
                dialogPlate.onSimpleItemSelected(this@TableDialog, items[position])
                // The listener is told about the selection before the dialog closes.
                dismiss()
            }
            setAdapter(this@TableDialog.adapter)
        }

        // Closing through this view dismisses without calling the listener, so no item is
        // reported.
        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.im_sd), object : Callback {
            override fun call() {
                dismiss()
            }
        })
    }
}
