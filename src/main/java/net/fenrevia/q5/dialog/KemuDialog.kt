/*
 * Shows a titled, divided list of BnKemu items. Tapping a row reports the dialog and that item to
 * OnKemuSelectListener, then dismisses, so one tap both selects and closes. The close button
 * dismisses without reporting anything.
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
import net.fenrevia.q5.adapter.AdapterKemu
import net.fenrevia.q5.model.BnKemu

class KemuDialog(ctx: Context, private val title: String, val items: List<BnKemu>, val listener: OnKemuSelectListener) : BaseDialog(ctx) {

    lateinit var adapter: AdapterKemu

    override fun initViews() {

        findViewById<TextView>(R.id.da_title).text=title

        findViewById<RecyclerView>(R.id.rvSignLog).apply {
            layoutManager = LinearLayoutManager(this@KemuDialog.context)
            addItemDecoration(ItemDividerDecoration(1))
            // The adapter gets a mutable copy, but the click reads items[i] from the original
            // list. Positions match only while the adapter keeps the copy in the same order.
            this@KemuDialog.adapter = AdapterKemu(items.toMutableList()).apply {

                setOnItemClickListener { _, _, i ->
                    listener.onKemuSelected(this@KemuDialog, items[i])

                    // dismiss runs after the callback, so the listener acts while the dialog is
                    // still showing.
                    dismiss()
                }
            }
            adapter = this@KemuDialog.adapter
        }

        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.im_sd)) {
            dismiss()
        }
    }

    override fun getLayoutId() = R.layout.dialog_simple_table_select
}
