/*
 * Offers two fixed options built from string resources under a title from resources, reusing the
 * dialog_list layout that ListDialog also uses. A tap reports the option's displayed string, not
 * its position, so a listener must compare it against the same resources. No close button handler
 * is bound, and a selection does not dismiss the dialog.
 */
package net.fenrevia.q5.dialog

import android.content.Context
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.fenrevia.libroot.base.BaseDialog
import net.fenrevia.libroot.widget.recycler.decoration.ItemDividerDecoration
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterNavi

class NaviDialog(ctx: Context, val listener: NaviSelectListener) : BaseDialog(ctx) {

    lateinit var adapter: AdapterNavi

    override fun initViews() {

        findViewById<RecyclerView>(R.id.gvList).apply {
            layoutManager = LinearLayoutManager(this@NaviDialog.context)
            addItemDecoration(ItemDividerDecoration(1))
            // List order fixes positions: 0 is the open option and 1 is the close option, matching
            // ls[i] in the click handler.
            val ls = arrayListOf(this@NaviDialog.context.getString(R.string.open_permission), this@NaviDialog.context.getString(R.string.close_permission))
            this@NaviDialog.findViewById<TextView>(R.id.tvTitile).text=this@NaviDialog.context.getString(R.string.loc_permission_title)
            this@NaviDialog.adapter = AdapterNavi(ls).apply {
                setOnItemClickListener { _, _, i ->
                    listener.onNaviSelected(this@NaviDialog, ls[i])
                }
            }
            adapter = this@NaviDialog.adapter
        }
    }

    override fun getLayoutId() = R.layout.dialog_list

}
