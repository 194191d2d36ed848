/*
 * Lists BnProductDaleiResp items in a divided vertical list and reports a tap through
 * BigChooseCallback. Selecting does not dismiss the dialog, so the callback decides whether to
 * close it; the im_sd view closes it without a result.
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
import net.fenrevia.q5.adapter.AdapterBigChoose
import net.fenrevia.q5.model.resp.BnProductDaleiResp

class BigChooseDialog(
    context: Context,
    val ls: List<BnProductDaleiResp>,
    val inteDialogPlate: BigChooseCallback
) : BaseDialog(context) {
    override fun getLayoutId(): Int =R.layout.dialog_list

    /**
     * Assigned in initView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: AdapterBigChoose
    override fun initView() {
        val title = findViewById<TextView>(R.id.tvTitile)
        title.text = context.getString(R.string.choose_big_type)
        val rv = findViewById<RecyclerView>(R.id.gvList)
        rv.layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.gvList).addItemDecoration(ItemDividerDecoration(1))
        adapter = AdapterBigChoose(ls.toMutableList())
        // The clicked position indexes ls, not the adapter's mutable copy, so the two lists must
        // keep the same order and length.
        adapter.setOnItemClickListener { _, _, position ->
            inteDialogPlate.onSelected(this, ls[position])
        }
        findViewById<RecyclerView>(R.id.gvList).adapter = adapter
        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.im_sd)) {
            dismiss()
        }
    }
}
