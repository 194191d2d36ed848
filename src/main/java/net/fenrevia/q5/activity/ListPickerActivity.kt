/*
 * A generic picker screen. Subclasses supply the URL, the item class and a list adapter; the
 * screen loads the list for the typed search text and returns the tapped item. loadItems sends the
 * trimmed text as "queryVal", and parseList turns the reply into items. ItemListCallback then
 * refills the shared items list in place and refreshes the adapter built over that same list. A
 * tap puts items[position] into the "data" extra, sets RESULT_OK and closes the screen.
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
import com.chad.library.adapter.base.BaseQuickAdapter
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.libroot.ui.view.ViewClearEditText
import net.fenrevia.q5.R
import java.io.Serializable

/** A picker of the list the server gives at the url for the typed text: hands the chosen item back as "data". */
abstract class ListPickerActivity<T : Serializable>(private val url: String, private val type: Class<T>) : BaseActivity() {
    private val items = ArrayList<T>()
    private lateinit var adapterSign: BaseQuickAdapter<T, *>

    abstract fun createAdapter(items: List<T>): BaseQuickAdapter<T, *>

    override fun initConfig() {
        ARouter.getInstance().inject(this)
    }

    override fun initViews() {
        // The adapter gets the live items list, so ItemListCallback can change the adapter's data
        // by editing items in place and then notifying.
        adapterSign = createAdapter(items)
        adapterSign.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val intent = Intent()
                intent.putExtra("data", items[position])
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
        // The first load runs at once, with the empty search text.
        loadItems()
    }

    private val editorActionListener = object : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            // Only the search action reloads. Returning false leaves other editor actions to the
            // default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                loadItems()
                return true
            }
            return false
        }
    }

    fun loadItems() {
        val map = HashMap<String, Any?>()
        // The text is trimmed, so input of only spaces sends an empty query.
        map["queryVal"] = findViewById<ViewClearEditText>(R.id.etScanBill).text.toString().trim()
        ApiClient.getInstance().getJson(url, map)
            ?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.parseList(type))
            ?.let {
                // The activity serves as both the loading view and the owner of the list. The
                // callback is kept as a disposable after subscribing.
                val callback = ItemListCallback(this, this)
                it.subscribe(callback)
                addDisposable(callback)
            }
    }

    /**
     * A nested class, not an inner one, so it reaches the list and adapter through the dialog
     * reference. Kotlin lets a nested class see the outer class's private members.
     */
    class ItemListCallback<T : Serializable>(loadingView: LoadingView?, private val dialog: ListPickerActivity<T>) : BaseObserver<List<T>>(loadingView) {
        @SuppressLint("NotifyDataSetChanged")
        override fun onSuccess(bnRsps: List<T>) {
            dialog.items.clear()
            dialog.items.addAll(bnRsps)
            // The empty-state view shows when the result is empty. Because parseList gives an
            // empty list when there is no data, that case shows it too.
            dialog.findViewById<LinearLayout>(R.id.ivRefreshEmpty).visibility = if (bnRsps.isEmpty()) View.VISIBLE else View.GONE
            dialog.adapterSign.notifyDataSetChanged()
        }
    }
}
