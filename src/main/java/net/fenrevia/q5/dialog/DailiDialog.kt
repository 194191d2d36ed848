/*
 * Shows a list of BnDaili entries in a dialog and hands the tapped one back to the caller.
 * initViews sets a fixed title and a vertical RecyclerView with one-unit dividers fed by a copy of
 * ls, and makes im_sd close the dialog. A tap passes the dialog and the entry to the listener and
 * then dismisses.
 */
package net.fenrevia.q5.dialog

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.base.BaseDialog
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.libroot.widget.recycler.decoration.ItemDividerDecoration
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterDaili
import net.fenrevia.q5.model.resp.BnDaili

class DailiDialog(context: Context, val ls: List<BnDaili>, val inteDialogPlate: OnDailiSelectListener) : BaseDialog(context) {

    lateinit var adapter: AdapterDaili

    override fun getLayoutId(): Int {
        return R.layout.dialog_daili
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tvTitle).text = context.getString(R.string.choose_daili)

        findViewById<RecyclerView>(R.id.gvList).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.gvList).addItemDecoration(ItemDividerDecoration(1))
        adapter = AdapterDaili(ls.toMutableList())
        // position indexes ls directly; this works because the adapter was built from a copy of ls
        // in the same order, so both lists must stay in step.
        adapter.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            inteDialogPlate.onDailiSelected(this, ls[position])
            // Runs after the listener returns, so the listener still sees an open dialog.
            dismiss()
        })

        findViewById<RecyclerView>(R.id.gvList).setAdapter(adapter)

        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.im_sd), Callback { dismiss() })
    }
}
