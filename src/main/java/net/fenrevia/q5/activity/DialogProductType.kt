/*
 * Shows a searchable list of product types loaded from the server and hands the tapped one back to
 * the caller as the activity result. initViews binds the adapter to filteredProductTypes and then
 * calls loadProductTypes. That subscribes ProductTypeCallback, which fills allProductTypes and
 * filteredProductTypes with the response plus a leading select-all entry. A search rebuilds
 * filteredProductTypes from allProductTypes, and a tap returns the filtered item at that position
 * under the "data" extra with RESULT_OK.
 */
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
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.libroot.ui.view.ViewClearEditText
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterProductType
import net.fenrevia.q5.model.resp.BnProductType

@Route(path = "/zmrj/DialogProductType")
class DialogProductType : BaseActivity() {
    /**
     * Full loaded list with the select-all entry at index 0; filterProductTypes reads from it but
     * never changes it.
     */
    private  val allProductTypes  =ArrayList<BnProductType>()
    /**
     * The list the adapter displays; it is cleared and refilled in place, then followed by
     * notifyDataSetChanged, so the adapter keeps the same list instance.
     */
    private val filteredProductTypes = ArrayList<BnProductType>()
    private lateinit var adapterSign  :AdapterProductType
    override fun getLayoutId(): Int = R.layout.dialog_product_type

    override fun initConfig() {
        ARouter.getInstance().inject(this);

    }

    override fun initViews() {
        ARouter.getInstance().inject(this);

        adapterSign = AdapterProductType(filteredProductTypes)
        adapterSign.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                val intent =Intent();
                // The position indexes the filtered list, so after a search position 0 is the
                // first match rather than the select-all entry.
                intent.putExtra("data",filteredProductTypes[position])
                setResult(RESULT_OK,intent)
                finish()
            }

        })
        findViewById<RecyclerView>(R.id.rvSignLog).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvSignLog).adapter = adapterSign
        findViewById<ViewClearEditText>(R.id.etScanBill).setOnEditorActionListener(editorActionListener)

        // Closing here finishes without setResult, so the caller gets no data.
        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.im_sd), object : Callback {
            override fun call() {
                finish()
            }
        })

        loadProductTypes()

    }

    class ProductTypeCallback(loadingView: LoadingView? , private val activity: DialogProductType)
        : BaseObserver<List<BnProductType>>(loadingView){
        @SuppressLint("NotifyDataSetChanged")
        override fun onSuccess(bnRsps: List<BnProductType>) {
            activity.allProductTypes.clear()
            activity.allProductTypes.addAll(bnRsps)

            // The select-all entry is a fresh BnProductType with only its name set, and the same
            // instance is inserted into both lists.
            val type =BnProductType()
            type.productLargeName =activity.getString(R.string.select_all)
            activity.allProductTypes.add(0,type)



            activity.filteredProductTypes.clear()
            activity.filteredProductTypes.addAll(bnRsps)
            activity.filteredProductTypes.add(0,type)

            activity.adapterSign.notifyDataSetChanged()
        }
    }
    fun loadProductTypes() {
        // Asks for at most 100 product types for the current company; if getJson returns null,
        // nothing is subscribed and the list stays empty.
        ApiClient.getInstance().getJson(
            "/prd/productLarge/guest/limit",
            hashMapOf<String, Any?>("company" to ApiClient.getCompanyId(), "n" to 100)
        )?.compose(RxTransformers.ioToMain())?.compose(RxTransformers.parseList(BnProductType::class.java))
            ?.let {
                val callback = ProductTypeCallback(null,this)
                it.subscribe(callback)
                addDisposable(callback)
            }
    }


    private val editorActionListener = object : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                filterProductTypes()
                return true
            }
            return false
        }
    }
    fun filterProductTypes() {
        filteredProductTypes.clear()

        // A blank or whitespace-only query restores every item, including the select-all entry.
        if(findViewById<ViewClearEditText>(R.id.etScanBill).text.toString().trim() == ""){
            filteredProductTypes.addAll(allProductTypes)
        } else {
            for (l in allProductTypes) {
                // Case-sensitive substring test on productLargeName, so the query "ab" keeps "tab"
                // but not "AB"; the select-all entry stays only if its label contains the query.
                if (l.productLargeName.contains(findViewById<ViewClearEditText>(R.id.etScanBill).text.toString().trim())) {
                    filteredProductTypes.add(l)
                }
            }
        }

        adapterSign.notifyDataSetChanged()
    }
}
