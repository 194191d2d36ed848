/*
 * Same filter flow as the API variant, using AdapterChooseTypeProduct, ProductFilterListener and a
 * fixed title literal. Products appear in a three-column grid where entry 0 is exclusive. Reset
 * restores entry 0 alone and clears the category. Confirm passes the caller's own list, with its
 * flags edited in place, plus selectedCategory, and then dismisses. Flags stay changed on the
 * caller's items even when the dialog is closed without confirming.
 */
package net.fenrevia.q5.dialog

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.fenrevia.libroot.base.BaseDialog
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterChooseTypeProduct
import net.fenrevia.q5.model.resp.BnProductDaleiResp

/**
 * products must not be empty: the click handler and the reset button read products[0]
 * unconditionally.
 */
class ProductFilterDialog(ctx: Context, val products: ArrayList<BnProductDaleiResp>, val categories: ArrayList<String>, val listener: ProductFilterListener) : BaseDialog(ctx) {

    lateinit var adapter: AdapterChooseTypeProduct

    /**
     * An empty string stands for no category; only the picker callback fills it, and reset empties
     * it.
     */
    var selectedCategory = ""

    override fun initViews() {

        findViewById<TextView>(R.id.tvTitle).text= "产品筛选"

        findViewById<RecyclerView>(R.id.rvQuery).apply {
            layoutManager = GridLayoutManager(this@ProductFilterDialog.context, 3, GridLayoutManager.VERTICAL, false)
            this@ProductFilterDialog.adapter = AdapterChooseTypeProduct(products).apply {
                // Worked example: with entry 0 checked, tapping 2 unchecks 0 and checks 2; tapping
                // 2 again unchecks it, and entry 0 stays unchecked.
                setOnItemClickListener { _, _, i ->
                    // the first entry clears every other choice
                    if (i == 0) {
                        products.forEach { it.isCheck = false }
                        products[0].isCheck = true
                    } else {
                        products[0].isCheck = false
                        products[i].isCheck = !products[i].isCheck
                    }
                    notifyDataSetChanged()
                }
            }
            // Plain adapter here means the RecyclerView property, so this attaches the field
            // created in the apply above.
            adapter = this@ProductFilterDialog.adapter
        }

        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.im_sd)) {
            dismiss()
        }

        ViewUtils.setOnClick(findViewById<Button>(R.id.bt1)) {

            selectedCategory = ""
            findViewById<TextView>(R.id.tvProduct).text=""
            products.forEach { it.isCheck = false }
            products[0].isCheck = true
            // This is the dialog's field, since this block sits outside the RecyclerView apply.
            adapter.notifyDataSetChanged()
        }

        ViewUtils.setOnClick(findViewById<Button>(R.id.bt2)) {

            // The mutable list itself goes to the listener, so it reads the check flags the taps
            // set.
            listener.onProductFilterSelected(products, selectedCategory)

            dismiss()
        }

        // The category row is hidden when there are no categories.
        if (categories.size==0){
            findViewById<LinearLayout>(R.id.lyOther).visibility=View.GONE
        }else{
            findViewById<LinearLayout>(R.id.lyOther).visibility=View.VISIBLE
        }

        ViewUtils.setOnClick(findViewById<TextView>(R.id.tvProduct)) {

            // The callback writes both the label and selectedCategory, so the label and the
            // confirmed value always agree.
            CategoryListDialog(context, categories, listener = object : CategoryPickListener {
                override fun onCategorySelected(leiMu: String) {
                    findViewById<TextView>(R.id.tvProduct).text=leiMu
                    selectedCategory = leiMu
                }
            }).show()

        }

    }

    override fun getLayoutId() = R.layout.dialog_product_filter
}
