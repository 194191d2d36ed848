/*
 * Shows a divided list of strings and reports each tapped string, with the dialog, to
 * ListSelectListener. It never dismisses on a selection, so the listener decides whether to close
 * it. The close button is the dialog's own way out.
 */
package net.fenrevia.q5.dialog

import android.content.Context
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.fenrevia.libroot.base.BaseDialog
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.libroot.widget.recycler.decoration.ItemDividerDecoration
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterNavi

class ListDialog(ctx: Context, val items: List<String>, val listener: ListSelectListener) : BaseDialog(ctx) {

    lateinit var adapter: AdapterNavi

    override fun initViews() {

        findViewById<RecyclerView>(R.id.gvList).apply {
            layoutManager = LinearLayoutManager(this@ListDialog.context)
            addItemDecoration(ItemDividerDecoration(1))
            this@ListDialog.adapter = AdapterNavi(items.toMutableList()).apply {
                // The click reads from the original items by position, while the adapter holds its
                // own copy in the same order.
                setOnItemClickListener { _, _, i ->
                    listener.onListItemSelected(this@ListDialog, items[i])
                }
            }
            adapter = this@ListDialog.adapter
        }

        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.im_sd)) {
            dismiss()
        }
    }

    override fun getLayoutId() = R.layout.dialog_list
}
