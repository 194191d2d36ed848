/*
 * Shows a list of strings in a dialog, reports the tapped one to a CategoryPickListener and then
 * closes. The close view only dismisses.
 */
package net.fenrevia.q5.dialog

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.base.BaseDialog
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterProductLeimu

class CategoryListDialog(
    context: Context,
    val items: ArrayList<String>,
    val listener: CategoryPickListener,
) : BaseDialog(context) {
    override fun getLayoutId(): Int {
        return R.layout.dialog_sign_list
    }

    /**
     * Assigned in initViews before the RecyclerView receives it, so reading it earlier throws.
     */
    lateinit var adapter: AdapterProductLeimu
    override fun initViews() {
        val gv: RecyclerView = findViewById(R.id.rvSignLog)
        gv.layoutManager = LinearLayoutManager(context)
        adapter = AdapterProductLeimu(items)
        // Looks the value up in items, the same list the adapter was built from, so each position
        // maps to the matching string. The listener runs before dismiss.
        adapter.setOnItemClickListener { adapter, view, position ->
            listener.onCategorySelected(items[position])
            dismiss()
        }
        ViewUtils.setOnClick(findViewById(R.id.im_sd), object : Callback {
            override fun call() {
                dismiss()
            }
        })
        gv.adapter = adapter

    }
}
