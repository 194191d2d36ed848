/*
 * Shows the given BnSimpleTableBean rows as a divided list in a dialog and returns the tapped row.
 * initViews builds the list over a copy of ls and makes im_sd close the dialog. A tap passes the
 * dialog and ls[position] to the listener, then dismisses.
 */
package net.fenrevia.q5.dialog

import android.content.Context
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.base.BaseDialog
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.libroot.widget.recycler.decoration.ItemDividerDecoration
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterSimpleTable
import net.fenrevia.q5.model.resp.BnSimpleTableBean

class SimpleTableDialog2(context: Context, val ls: List<BnSimpleTableBean>, val inteDialogPlate: OnSimpleTableSelectListener) : BaseDialog(context) {

    lateinit var adapter: AdapterSimpleTable

    override fun getLayoutId(): Int {
        return R.layout.dialog_simple_table_select
    }

    override fun initViews() {

        findViewById<RecyclerView>(R.id.rvSignLog).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.rvSignLog).addItemDecoration(ItemDividerDecoration(1))
        adapter = AdapterSimpleTable(ls.toMutableList())
        // position indexes ls; this holds because the adapter got a copy of ls in the same order.
        adapter.setOnItemClickListener { adapter, view, position ->
            inteDialogPlate.onSimpleTableSelected(this, ls[position])
            dismiss()
        }

        findViewById<RecyclerView>(R.id.rvSignLog).setAdapter(adapter)

        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.im_sd), Callback { dismiss() })
    }
}
