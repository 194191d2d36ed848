/*
 * Lists members matching a keyword, with pull-to-refresh and page-by-page loading, and opens a
 * detail screen for a tapped row. Every refresh resets page to 1 and sets isRefresh; a refresh can
 * come from a pull, from autoRefresh at start, from the query button or from the keyboard search
 * action. Load-more increments page only while hasNextPage holds. Both paths call doSearch, which
 * asks MembershipViewModel for that page. The membershipTotal observer then replaces or appends to
 * managers and fills each row's display names from two lookups: membership states read from a
 * cached JSON table, and group names from callList, which may arrive before or after the members.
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
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.libroot.ui.view.ViewClearEditText
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterVipManagerQuery
import net.fenrevia.q5.adapter.ItemActionListener
import net.fenrevia.q5.model.resp.BnDiaoyongResp
import net.fenrevia.q5.model.resp.BnSimpleTable
import net.fenrevia.q5.model.resp.BnSimpleTableBean
import net.fenrevia.q5.model.resp.BnVipManager
import net.fenrevia.q5.viewmodel.MembershipViewModel

@Route(path = "/zmrj/VipManagerActivity")
class VipManagerActivity : ViewModelActivity<MembershipViewModel>() {

    /**
     * The adapter holds this same list, so all observers change it in place.
     */
    val managers = ArrayList<BnVipManager>()
    lateinit var adapterPro: AdapterVipManagerQuery
    var keyword = ""
        private set

    /**
     * Updated from each membershipTotal response. It decides whether a load-more pull issues a
     * request.
     */
    private var hasNextPage = true
    /**
     * Set by whichever listener issued the request. The membershipTotal observer uses it to choose
     * between replacing and appending.
     */
    private var isRefresh = true
    /**
     * The 1-based page number sent with each search. A refresh resets it to 1.
     */
    var page = 1
    val membershipStates = ArrayList<BnSimpleTableBean>()
    private val msgroups = ArrayList<BnDiaoyongResp>()

    private val editorActionListener = TextView.OnEditorActionListener { _, actionId, _ ->
        when (actionId) {
            EditorInfo.IME_ACTION_SEARCH -> {
                // The keyboard search goes through the refresh listener, so it restarts at page 1
                // instead of calling doSearch directly.
                findView<SmartRefreshLayout>(R.id.srlRefreshLoadmore).autoRefresh()
                return@OnEditorActionListener true
            }
        }
        false
    }

    override fun getLayoutId(): Int { return R.layout.activity_vip_manager }

    private fun doSearch() {
        // The keyword is re-read on every page request, so editing the box between pages changes
        // the keyword for later pages. There is no empty check, so an empty keyword is sent as is.
        keyword = findView<ViewClearEditText>(R.id.etInput).text.toString().trim()
        viewModel.searchMembership(keyword, page)
    }

    override fun initTitle(titleTV: TextView?) {
        ARouter.getInstance().inject(this)
        viewModel = ViewModelProviders.of(this).get(MembershipViewModel::class.java)
        titleTV?.text = getString(R.string.vip_manager_title)
    }

    @SuppressLint("CheckResult", "SetTextI18n", "NotifyDataSetChanged")
    override fun bindViewModel() {
        super.bindViewModel()

        viewModel.loadCallList()

        viewModel.callList.observe(this, Observer<List<BnDiaoyongResp>> { t ->
            msgroups.clear()
            msgroups.addAll(t)
            // Back-fills group names on members that are already loaded, for when the member list
            // arrived first. The membershipTotal observer handles the reverse order.
            if (managers.size != 0) {
                for (basBean in managers) {
                    for (bnVipManTeam in msgroups) {
                        if (basBean.msgroupId == bnVipManTeam.id) {
                            basBean.msgroupName = bnVipManTeam.msgroupName
                        }
                    }
                } }
        })

        // Membership state codes come from a JSON array cached under "simpletab". Only the table
        // named bas_membership_state is kept, and if it appeared twice the last one would win
        // because of the clear.
        val simpleList = CacheManager.getInstance().getString("simpletab")
        val tables = JSON.parseArray(simpleList, BnSimpleTable::class.java)

        for (table in tables) {
            when {
                table.tableName == "bas_membership_state" -> {
                    membershipStates.clear()
                    membershipStates.addAll(table.dtls)
                }
            }
        }

        findView<SmartRefreshLayout>(R.id.srlRefreshLoadmore).setOnRefreshListener {
            isRefresh = true
            page = 1
            doSearch()
            // The refresh animation is ended right after the request is issued, without waiting
            // for the response.
            findView<SmartRefreshLayout>(R.id.srlRefreshLoadmore).finishRefresh(true)
        }

        findView<SmartRefreshLayout>(R.id.srlRefreshLoadmore).autoRefresh()
        findView<SmartRefreshLayout>(R.id.srlRefreshLoadmore).setOnLoadMoreListener {
            // Once a response reports no next page, further pulls only close the load-more
            // indicator and send no request.
            if (hasNextPage) {
                isRefresh = false
                page += 1
                doSearch()
                findView<SmartRefreshLayout>(R.id.srlRefreshLoadmore).finishLoadMore()
            } else {
                findView<SmartRefreshLayout>(R.id.srlRefreshLoadmore).finishLoadMore()
            }
        }

        viewModel.membershipTotal.observe(this, {
            // A refresh response replaces the list and toggles the empty panel. A load-more
            // response only appends, so an empty later page leaves the current rows and panel as
            // they are.
            if (isRefresh) {
                managers.clear()
                managers.addAll(it.list)
                if (managers.size == 0) {
                    findView<LinearLayout>(R.id.ivRefreshEmpty).visibility = View.VISIBLE
                    val keywordQ = "\"$keyword\""
                    val keywordSpan = String.format(getString(R.string.vip_cf_nodata), keywordQ)
                    val keywordStyle = SpannableString(keywordSpan)
                    // Same span arithmetic as the duplicate search: from offset 5 to 7 +
                    // keyword.length, e.g. 5 to 10 for "abc".
                    keywordStyle.setSpan(ForegroundColorSpan(Color.RED), 5, 7 + keyword.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    findView<TextView>(R.id.tv_empty).text = keywordStyle
                } else {
                    findView<LinearLayout>(R.id.ivRefreshEmpty).visibility = View.GONE
                }
            } else {
                managers.addAll(it.list)
            }
            // Taken from every response, refresh or append.
            hasNextPage = it.hasNextPage
            managers.forEach { basBean ->  //给每个对象增加keyword
                basBean.tag = keyword
                // Each pass walks all loaded rows, not just the new page. It re-tags them with the
                // current keyword and resolves the state name by matching membershipState to
                // fieldNo; a code with no match leaves the name unchanged.
                for (simpleTableBeanBean in membershipStates) {
                    if (basBean.membershipState == simpleTableBeanBean.fieldNo) {
                        basBean.membershipStateName = simpleTableBeanBean.fieldName
                    }
                }
                // Nothing changes here while msgroups is still empty. In that case the callList
                // observer fills the names when the groups arrive.
                for (bnVipManTeam in msgroups) {
                    if (basBean.msgroupId == bnVipManTeam.id) {
                        basBean.msgroupName = bnVipManTeam.msgroupName
                    }
                } }
            adapterPro.notifyDataSetChanged()
        })

        // Handled as no results: the rows are cleared, the list is hidden and the keyword message
        // is shown.
        viewModel.searchKeyword.observe(this, {
            hideLoading()
            managers.clear()
            findView<LinearLayout>(R.id.ivRefreshEmpty).visibility = View.VISIBLE
            findView<RecyclerView>(R.id.rvRefreshLoadmore).visibility = View.GONE
            val keywordQ = "\"$keyword\""
            val keywordSpan = String.format(getString(R.string.vip_cf_nodata), keywordQ)
            val keywordStyle = SpannableString(keywordSpan)
            keywordStyle.setSpan(ForegroundColorSpan(Color.RED), 5, 7 + keyword.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            findView<TextView>(R.id.tv_empty).text = keywordStyle
        })

        // Item actions "1", "2" and "3" open the detail screen on tabs 2, 3 and 4, passing the row
        // object at that position. Other action types are ignored.
        adapterPro = AdapterVipManagerQuery(managers, object : ItemActionListener {
            override fun onItemAction(type: String, position: Int) {
                when (type) {
                    "1" -> {
                        ARouter.getInstance().build("/zmrj/VipManagerDetailActivity").withSerializable("bean", managers[position])
                            .withInt("tabPos", 2)
                            .navigation(this@VipManagerActivity) }
                    "2" -> {
                        ARouter.getInstance().build("/zmrj/VipManagerDetailActivity").withSerializable("bean", managers[position])
                            .withInt("tabPos", 3)
                            .navigation(this@VipManagerActivity) }
                    "3" -> {
                        ARouter.getInstance().build("/zmrj/VipManagerDetailActivity").withSerializable("bean", managers[position])
                            .withInt("tabPos", 4)
                            .navigation(this@VipManagerActivity) }
                }
            }
        })
        // A plain row tap opens the same detail screen on tab 0.
        adapterPro.setOnItemClickListener { _, _, position ->
            ARouter.getInstance().build("/zmrj/VipManagerDetailActivity").withSerializable("bean", managers[position])
                .withInt("tabPos", 0)
                .navigation(this@VipManagerActivity) }
        findView<RecyclerView>(R.id.rvRefreshLoadmore).layoutManager = LinearLayoutManager(this)
        findView<RecyclerView>(R.id.rvRefreshLoadmore).adapter = adapterPro

        // The query button also goes through autoRefresh, so a new query always starts from page
        // 1.
        ViewUtils.setOnClick(findView<Button>(R.id.btQuery)) { findView<SmartRefreshLayout>(R.id.srlRefreshLoadmore).autoRefresh() }
        findView<ViewClearEditText>(R.id.etInput).setOnEditorActionListener(editorActionListener)
    }

    /**
     * Returns the live list itself rather than a copy, so callers see later callList updates.
     */
    fun getMsgroupsList(): ArrayList<BnDiaoyongResp> {
        return msgroups
    }

    /**
     * Views are cached by id. A null result is stored but treated as a miss, and the unchecked
     * cast fails where the caller uses a view of the wrong type.
     */
    private val viewCache by lazy { HashMap<Int, View?>() }
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findView(res: Int): T {
        var view = viewCache[res]
        if (view == null) {
            view = findViewById<T>(res)
            viewCache[res] = view
        }
        return view as T
    }

}
