/*
 * Shows a searchable, letter-indexed list of destinations and returns the tapped one to the
 * calling screen. initViews wires the side bar, search field and query button, builds the adapter
 * over destList and then starts the network load. DestStationLoadCallback then fills destList,
 * sorts it and redraws. Every search path runs filterStations, which reads destList without adding
 * or removing entries and hands the result to the adapter. The chosen BnDest goes back as the
 * "data" extra with RESULT_OK.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import java.util.Collections
import kotlinx.android.synthetic.main.activity_station.*
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.DestAdapter
import net.fenrevia.q5.adapter.DestClickListener
import net.fenrevia.q5.model.resp.BnDest
import net.fenrevia.q5.util.DestComparator
import net.fenrevia.q5.view.SideBar

@Route(path = "/zmrj/DestStationActivity")
class DestStationActivity : BaseActivity() {
    lateinit var adapter: DestAdapter
     lateinit var layoutManager: LinearLayoutManager
    val destList = ArrayList<BnDest>()
    val comparator = DestComparator()
    override fun getLayoutId() = R.layout.activity_station
    override fun initConfig() {
        ARouter.getInstance().inject(this);
    }

    override fun initViews() {
        ViewUtils.setOnClick(im_sd) { finish() }
        sideBar.setTextView(dialog)
        et_station.setOnEditorActionListener(editorActionListener)
        et_station.addTextChangedListener(textWatcher)
        //设置 RecyclerView 布局
        layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.setLayoutManager(layoutManager)
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(object : SideBar.OnTouchingLetterChangedListener {
            override fun onLetterChanged(s: String) {
                //该字母首次出现的位置
                val position = adapter.findPositionByLetter(s[0].toInt())
                if (position != -1) {
                    layoutManager.scrollToPositionWithOffset(position, 0)
                }
            }
        })
        // The adapter must exist before loadCallTable runs, because the callback writes into
        // activity.adapter.
        adapter = DestAdapter(this, destList, object : DestClickListener {
            override fun onDestSelected(data: BnDest) {
                val intent = Intent()
                intent.putExtra("data", data)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
        recyclerView.adapter = adapter
        ViewUtils.setOnClick(layout_query) {
            ViewUtils.hideSoftInput(et_station)
            filterStations()
        }
        loadCallTable()
    }
     private val editorActionListener: TextView.OnEditorActionListener = object : TextView.OnEditorActionListener {
         override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
             // Both the search key and an unspecified action trigger filtering. Returning false
             // leaves the event unconsumed.
             if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                 ViewUtils.hideSoftInput(et_station)
                 filterStations()
             }
             return false
         }

     }
    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        // Filters on every edit, so the list follows the text as it is typed.
        override fun afterTextChanged(s: Editable) {
            filterStations()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun filterStations() {
        val keyword = et_station.text.toString()
        // An empty keyword returns destList itself, so the sort below reorders the backing list in
        // place rather than a copy.
        val filteredList: List<BnDest> = if (TextUtils.isEmpty(keyword)) {
            destList
        } else {
            // Only destCode is compared against the upper-cased keyword. Names are matched
            // case-sensitively, so "abc" finds code "ABC1" but not name "Abc".
            destList.filter { station ->
                station.destCode.contains(keyword.toUpperCase()) || station.destName.contains(keyword) || station.destNameEn.contains(keyword)
            }.toMutableList().let {
                // The toast shows whenever the filter leaves nothing, including while typing.
                if (it.isEmpty()) {
                    ViewUtils.showToast(getString(R.string.tip_seach_empty))
                }
                it
            }
        }
        Collections.sort(filteredList, comparator)
        adapter.setData(filteredList)
        adapter.notifyDataSetChanged()
    }
    fun loadCallTable(){
        // The call table request is sent with no parameters. A null request means nothing is
        // subscribed and the list stays empty.
        val params: MutableMap<String?, Any?> = HashMap()
        val request = ApiClient.getInstance().getJson("/ord/dest/calltable", params)
        if (request != null) {
            val observer = DestStationLoadCallback(null,this,request)
            request.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseList(BnDest::class.java))
                .subscribeWith(observer)
            addDisposable(observer)
        }
    }
}
