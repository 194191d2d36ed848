package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import net.fenrevia.libroot.b.ApiClient
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.libroot.ui.view.ViewClearEditText
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterProduct
import net.fenrevia.q5.model.resp.BnProduct

/** Product picker: hands the chosen product back as "data". */
@Route(path = "/zmrj/DialogProduct")
class DialogProduct : BaseActivity() {
    private val products = ArrayList<BnProduct>()
    private lateinit var adapterSign: AdapterProduct

    override fun getLayoutId(): Int = R.layout.dialog_product_choose

    override fun initConfig() {
        ARouter.getInstance().inject(this)
    }

    override fun initViews() {
        adapterSign = AdapterProduct(products)
        adapterSign.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val intent = Intent()
                intent.putExtra("data", products[position])
                setResult(RESULT_OK, intent)
                finish()
            }
        })
        findViewById<RecyclerView>(R.id.rvSignLog).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvSignLog).adapter = adapterSign
        findViewById<ViewClearEditText>(R.id.etScanBill).setOnEditorActionListener(editorActionListener)
        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.im_sd), object : Callback {
            override fun call() {
                finish()
            }
        })
        loadProducts()
    }

    private val editorActionListener = object : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                loadProducts()
                return true
            }
            return false
        }
    }

    fun loadProducts() {
        val map = HashMap<String, Any?>()
        map["queryVal"] = findViewById<ViewClearEditText>(R.id.etScanBill).text.toString().trim()
        ApiClient.getInstance().getJson("/prd/product/calltable", map)
            ?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.parseList(BnProduct::class.java))
            ?.let {
                val callback = ProductListCallback(this, this)
                it.subscribe(callback)
                addDisposable(callback)
            }
    }

    class ProductListCallback(loadingView: LoadingView?, private val dialog: DialogProduct) : BaseObserver<List<BnProduct>>(loadingView) {
        @SuppressLint("NotifyDataSetChanged")
        override fun onSuccess(bnRsps: List<BnProduct>) {
            dialog.products.clear()
            dialog.products.addAll(bnRsps)
            dialog.findViewById<LinearLayout>(R.id.ivRefreshEmpty).visibility = if (bnRsps.isEmpty()) View.VISIBLE else View.GONE
            dialog.adapterSign.notifyDataSetChanged()
        }
    }
}
