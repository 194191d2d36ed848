/*
 * Searches for duplicate members by a typed keyword and shows the hits in a list, or an
 * empty-state message with the keyword coloured red. A search starts from the query button or the
 * keyboard's search action. Both go through doSearch, which stores the keyword, shows a loading
 * indicator and asks MemberDuplicateViewModel to check it. The view model answers through one of
 * two LiveData streams: duplicateList carries results, while duplicateKeyword is always handled
 * here as no results. Both observers fill or clear the shared vipCfs list that the adapter was
 * built on.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.libroot.ui.view.ViewClearEditText
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterVipCfQuery
import net.fenrevia.q5.model.resp.BnVipCf
import net.fenrevia.q5.viewmodel.MemberDuplicateViewModel

@Route(path = "/zmrj/VipCfActivity")
class VipCfActivity : ViewModelActivity<MemberDuplicateViewModel>() {

    /**
     * The adapter is given this same list instance, so the observers change it in place rather
     * than replacing it.
     */
    val vipCfs = ArrayList<BnVipCf>()
    internal lateinit var adapterPro: AdapterVipCfQuery
    /**
     * Only doSearch sets this. The observers read it later to tag rows and build the empty
     * message, so it holds the last submitted search.
     */
    var keyword = ""
        private set

    private val editorActionListener = TextView.OnEditorActionListener { _, actionId, _ ->
        when (actionId) {
            EditorInfo.IME_ACTION_SEARCH -> {
                doSearch()
                return@OnEditorActionListener true
            }
        }
        false
    }


    override fun getLayoutId(): Int { return R.layout.activity_vip_cf }

    private fun doSearch() {
        // Trimmed, so input of only spaces counts as empty and is rejected below, with no request
        // and no loading indicator.
        keyword = findView<ViewClearEditText>(R.id.etInput).text.toString().trim()
        if (keyword == "") {
            ViewUtils.showToast(getString(R.string.vip_cf_keyword_empty))
            return
        }
        showLoading(getString(R.string.pick_loading))
        // Loading stays visible until one of the two observers in bindViewModel calls hideLoading.
        viewModel.checkDuplicate(keyword)
    }

    override fun initTitle(titleTV: TextView?) {
        ARouter.getInstance().inject(this)
        // bindViewModel reads viewModel, so it depends on this assignment having already run.
        viewModel = ViewModelProviders.of(this).get(MemberDuplicateViewModel::class.java)
        titleTV?.text = getString(R.string.vip_cf_title)
    }

    @SuppressLint("CheckResult", "SetTextI18n", "NotifyDataSetChanged")
    override fun bindViewModel() {
        super.bindViewModel()

        viewModel.duplicateList.observe(this, {
            hideLoading()
            vipCfs.clear()
            vipCfs.addAll(it)
            // Every row carries the keyword of the current search, read when the result arrives.
            vipCfs.forEach { vip -> vip.tag = keyword }
            if (vipCfs.isEmpty()) {
                findView<LinearLayout>(R.id.ivRefreshEmpty).visibility = View.VISIBLE
                findView<RecyclerView>(R.id.rvRefreshLoadmore).visibility = View.GONE
                val keywordQ = "\"$keyword\""
                val keywordSpan = String.format(getString(R.string.vip_cf_nodata), keywordQ)
                val keywordStyle = SpannableString(keywordSpan)
                // The red span starts at offset 5 and ends, exclusive, at 7 plus the keyword
                // length. For keyword "abc" it covers offsets 5 to 9, which is five characters:
                // the keyword plus its two quote marks.
                keywordStyle.setSpan(ForegroundColorSpan(Color.RED), 5, 7 + keyword.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                findView<TextView>(R.id.tv_empty).text = keywordStyle
            } else {
                findView<LinearLayout>(R.id.ivRefreshEmpty).visibility = View.GONE
                findView<RecyclerView>(R.id.rvRefreshLoadmore).visibility = View.VISIBLE
                // A full refresh is used because the whole list content was replaced.
                adapterPro.notifyDataSetChanged()
            }
        })

        viewModel.duplicateKeyword.observe(this, {
            hideLoading()
            // The rows are emptied and the list is hidden. The same red-keyword message as the
            // empty branch above is built below.
            vipCfs.clear()
            findView<LinearLayout>(R.id.ivRefreshEmpty).visibility = View.VISIBLE
            findView<RecyclerView>(R.id.rvRefreshLoadmore).visibility = View.GONE
            val keywordQ = "\"$keyword\""
            val keywordSpan = String.format(getString(R.string.vip_cf_nodata), keywordQ)
            val keywordStyle = SpannableString(keywordSpan)
            keywordStyle.setSpan(ForegroundColorSpan(Color.RED), 5, 7 + keyword.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            findView<TextView>(R.id.tv_empty).text = keywordStyle
        })

        // Built on vipCfs itself, which is why the observers only mutate that list.
        adapterPro = AdapterVipCfQuery(vipCfs)
        findView<RecyclerView>(R.id.rvRefreshLoadmore).layoutManager = LinearLayoutManager(this)
        findView<RecyclerView>(R.id.rvRefreshLoadmore).adapter = adapterPro

        ViewUtils.setOnClick(findView<Button>(R.id.btQuery)) { doSearch() }
        findView<ViewClearEditText>(R.id.etInput).setOnEditorActionListener(editorActionListener)
    }

    /**
     * Views are cached by id so repeated findView calls skip findViewById. A null lookup result is
     * stored but treated as a miss, so it is looked up again on the next call.
     */
    private val viewCache by lazy { HashMap<Int, View?>() }
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findView(res: Int): T {
        var view = viewCache[res]
        if (view == null) {
            view = findViewById<T>(res)
            viewCache[res] = view
        }
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the caller uses the result, not here.
        return view as T
    }

}
