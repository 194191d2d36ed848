/*
 * Lists BnTransCang entries in a vertical list. A tap passes the entry and this dialog to a
 * TransCangListener, then dismisses. The close view dismisses with no callback.
 */
package net.fenrevia.q5.dialog

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.widget.recycler.decoration.ItemDividerDecoration
import net.fenrevia.libroot.base.BaseDialog
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterTransCang
import net.fenrevia.q5.model.resp.BnTransCang

class TransCangDialog(
    context: Context,
    val items: List<BnTransCang>,
    val listener: TransCangListener,
) : BaseDialog(context) {
    override fun getLayoutId(): Int {
        return R.layout.dialog_trans_cang
    }

    /**
     * Marked internal, so code in the same module can reach the adapter. It is only set once
     * initViews has run.
     */
    internal lateinit var adapter: AdapterTransCang
    override fun initViews() {
        val gv: RecyclerView = findViewById(R.id.gvList)
        gv.layoutManager = LinearLayoutManager(context)
        gv.addItemDecoration(ItemDividerDecoration(1))
        adapter = AdapterTransCang(items.toMutableList())
        adapter.setOnItemClickListener { adapter, view, position ->
            listener.onTransCangSelected(this@TransCangDialog, items[position])
            dismiss()
        }
        gv.adapter = adapter
        ViewUtils.setOnClick(findViewById(R.id.im_sd), object : Callback {
            override fun call() {
                dismiss()
            }
        })
    }

}
