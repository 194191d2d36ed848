/*
 * Lets the user mark BnProductDaleiResp entries in a three-column grid and optionally choose one
 * category string, then returns both to an ApiProductListener. Checks live in each item's isCheck
 * flag, so the list passed in is changed in place and handed back as is. The first item is an
 * exclusive entry that any other tap switches off. A reset button restores that state. The
 * category row is hidden when categories is empty.
 */
package net.fenrevia.q5.dialog

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.base.BaseDialog
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterChooseTypeQD
import net.fenrevia.q5.model.resp.BnProductDaleiResp

class ProductTypeDialog(
    context: Context,
    val products: ArrayList<BnProductDaleiResp>,
    val categories: ArrayList<String>,
    val listener: ApiProductListener,
) : BaseDialog(context) {
    override fun getLayoutId(): Int {
        return R.layout.dialog_product2
    }

    /**
     * Stays empty until a CategoryListDialog pick; the reset button clears it back to empty.
     */
    var selectedType: String = ""
    override fun initViews() {
        val gv: RecyclerView = findViewById(R.id.rvQuery)
        gv.layoutManager = GridLayoutManager(context, 3)
        adapter = AdapterChooseTypeQD(products)
        // Example with items A, B, C: tapping B unchecks A and flips B. Tapping A afterwards
        // unchecks B and C and checks A. Toggling B off again can leave nothing checked.
        adapter.setOnItemClickListener { _, _, position ->
            // The first item clears every other selection; any other item unchecks the first one
            if (position == 0) {
                for (item in products) {
                    item.isCheck = false
                }
                products[0].isCheck = true
            } else {
                products[0].isCheck = false
                products[position].isCheck = !products[position].isCheck
            }
            // The whole grid is redrawn because one tap can change every item.
            adapter.notifyDataSetChanged()
        }
        gv.adapter = adapter
        ViewUtils.setOnClick(findViewById(R.id.im_sd), object : Callback {
            override fun call() {
                dismiss()
            }
        })
        ViewUtils.setOnClick(findViewById(R.id.bt1), object : Callback {
            override fun call() {
                selectedType = ""
                val tvProduct: TextView = findViewById(R.id.tvProduct)
                tvProduct.text = ""
                for (item in products) {
                    item.isCheck = false
                }
                // Index 0 is read here and in the click handler, so products needs at least one
                // element.
                products[0].isCheck = true
                adapter.notifyDataSetChanged()
            }
        })
        ViewUtils.setOnClick(findViewById(R.id.bt2), object : Callback {
            override fun call() {
                // Passes the same list with its current isCheck flags, not a copy.
                listener.onApiProductSelected(products, selectedType)
                dismiss()
            }
        })
        if (categories.size == 0) {
            val lyOther: LinearLayout = findViewById(R.id.lyOther)
            lyOther.visibility = View.GONE
        } else {
            val lyOther: LinearLayout = findViewById(R.id.lyOther)
            lyOther.visibility = View.VISIBLE
        }
        ViewUtils.setOnClick(findViewById(R.id.tvProduct), object : Callback {
            override fun call() {
                CategoryListDialog(
                    context, categories, object : CategoryPickListener {
                        override fun onCategorySelected(leiMu: String) {
                            val tvProduct: TextView = findViewById(R.id.tvProduct)
                            tvProduct.text = leiMu
                            selectedType = leiMu
                        }
                    }).show()
            }
        })
    }

    lateinit var adapter: AdapterChooseTypeQD
}
