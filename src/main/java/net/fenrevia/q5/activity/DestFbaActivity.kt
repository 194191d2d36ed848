/*
 * Runs a picker screen where the user chooses a destination, a warehouse code, a hot destination
 * or a past query, and returns the choice to the calling activity as a result. initData reads the
 * ARouter extras, rebuilds the query history from the cache key chosen by type, starts the
 * hot-destination load and wires four RecyclerViews: history, hot, destinations and warehouses.
 * destList and fbaList are filtered from fbaBean once and then kept as the full source lists.
 * Typing, the IME search action or the query buttons call searchDest or searchFba, which narrow
 * those lists into the adapters. Every selection path sets the result extras "type" and "data" and
 * then finishes.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import java.util.ArrayList
import java.util.Collections
import java.util.Locale
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.LogUtil
import net.fenrevia.libroot.util.hideSoftInput
import net.fenrevia.libroot.util.setOnClick
import net.fenrevia.libroot.util.showToast
import net.fenrevia.libroot.ui.view.ViewClearEditText
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterDestHis
import net.fenrevia.q5.adapter.AdapterDestHot
import net.fenrevia.q5.adapter.DestAdapter2
import net.fenrevia.q5.adapter.FbaAdapter
import net.fenrevia.q5.adapter.FbaClickListener
import net.fenrevia.q5.adapter.FbaDestClickListener
import net.fenrevia.q5.adapter.ItemActionListener
import net.fenrevia.q5.model.pram.BnProQueryPram
import net.fenrevia.q5.model.resp.BnDestFBA
import net.fenrevia.q5.model.resp.BnDestFBADest
import net.fenrevia.q5.model.resp.BnDestFBAFba
import net.fenrevia.q5.util.DestComparator2
import net.fenrevia.q5.util.FbaComparator
import net.fenrevia.q5.view.SideBar
import net.fenrevia.q5.viewmodel.HotDestViewModel

/**
 * ARouter opens this screen under this path; the caller passes productLargeId, bean and type as
 * extras.
 */
@Route(path = "/zmrj/DestFbaActivity")
class DestFbaActivity : BaseMvvmActivity<HotDestViewModel>() {
    override fun getLayoutId(): Int
        = R.layout.activity_dest_fba

    @JvmField
    @[Autowired(name = "productLargeId")]
    var productLargeId = 0L
    /**
     * All four adapters are lateinit and are assigned in initData. Code that reads them, including
     * the text watchers and side-bar listeners, must not run before that.
     */
    lateinit var adapterDest: DestAdapter2
    lateinit var adapterHis: AdapterDestHis
    lateinit var adapterHot: AdapterDestHot
    lateinit var adapterFba: FbaAdapter
    /**
     * The layout managers are kept as fields so the side-bar listeners can scroll the destination
     * and warehouse lists to a letter.
     */
    private var hisLayoutManager: LinearLayoutManager? = null
    var destLayoutManager: LinearLayoutManager? = null
    var fbaLayoutManager: LinearLayoutManager? = null
    @JvmField
    @[Autowired(name = "bean")]
    /**
     * This holds the raw destination and warehouse entries. If no "bean" extra arrives, it stays
     * an empty default instance.
     */
    var fbaBean: BnDestFBA = BnDestFBA()
    @JvmField
    @[Autowired(name = "type")]
    /**
     * Picks which of the five history cache keys and which default label are used. Any value other
     * than "1" to "5" leaves the history empty, and tvClear then has no click handler.
     */
    var type: String = ""

    /**
     * These are the full filtered and sorted source lists. Searches build subsets from them and
     * never add to them.
     */
    private val destList = ArrayList<BnDestFBADest>()
    val hotList = ArrayList<BnDestFBADest>()
    val hisList = ArrayList<BnProQueryPram>()
    private val fbaList = ArrayList<BnDestFBAFba>()
    private val destSorter = DestComparator2()
    private val fbaSorter = FbaComparator()

    /**
     * viewModel must be set here before initData reads it and observes its hot list.
     */
    override fun initConfig() {
        viewModel = ViewModelProviders.of(this).get(HotDestViewModel::class.java)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initData() {
        super.initData()
        // Injection has to come before the next lines, or productLargeId, type and fbaBean would
        // still hold their defaults when they are read.
        ARouter.getInstance().inject(this@DestFbaActivity)
        viewModel.productLargeId = productLargeId
        // The loaded hot destinations arrive through getHotDestList, which is observed further
        // down.
        viewModel.loadHotDest(productLargeId)
        // All five branches run the same steps: load the cached JSON, parse it, build showStr and
        // bind tvClear. They differ only in the cache key, in whether agentName or transCangName
        // leads the text, and in the default label.
        when (type) {
            "1" -> {
                val listHisJson =
                    CacheManager.getInstance().getString("proqueryhislist1")
                // A parse exception is logged and turned into null, so a corrupt cache leaves
                // hisList empty instead of crashing the screen.
                val listHis = try {
                    JSON.parseArray(listHisJson, BnProQueryPram::class.java)
                } catch (t: Exception) {
                    LogUtil.e("listHisJson_Exception", t.toString())
                    null
                }
                hisList.clear()
                listHis?.let {
                    hisList.addAll(it)
                }
                // Builds each entry's display text in place. For example, checked goods named A
                // and B, destName X, pcs 3 and actual 12.5 give "<agent> -- X A,B 3件 12.5KG".
                hisList.forEach { bnProQueryPram ->
                    val jg = bnProQueryPram.goodsTypeList
                    var goodsType = ""
                    for (bean in jg) {
                        if (bean.check)
                            goodsType += bean.fieldName + ","
                    }
                    // An empty agent name is replaced by a default label so the text never starts
                    // with " -- ".
                    if (bnProQueryPram.agentName == "") {
                        bnProQueryPram.agentName = "全部API"
                    }
                    // Removes the trailing comma left by the loop, so "A,B," becomes "A,B". When
                    // nothing is checked, the empty string stays empty.
                    goodsType = goodsType.dropLast(1)
                    bnProQueryPram.showStr = bnProQueryPram.agentName + " -- " + bnProQueryPram.destName + " " + goodsType + " " + bnProQueryPram.pcs + "件 " + bnProQueryPram.actual + "KG";
                }

                // Clearing writes an empty string to the cache and empties the list on screen. The
                // lambda runs only on a click, by which time adapterHis has been assigned below.
                findViewById<TextView>(R.id.tvClear).setOnClick {
                    CacheManager.getInstance().setString("proqueryhislist1", "")
                    hisList.clear()
                    adapterHis.notifyDataSetChanged()
                }
            }
            "2" -> {
                val listHisJson =
                    CacheManager.getInstance().getString("proqueryhislist2")
                Log.e("jsonStr", listHisJson)
                val listHis = try {
                    JSON.parseArray(listHisJson, BnProQueryPram::class.java)
                } catch (t: Exception) {
                    LogUtil.e("listHisJson_Exception", t.toString())
                    null
                }
                hisList.clear()
                listHis?.let {
                    hisList.addAll(it)
                }
                hisList.forEach { bnProQueryPram ->
                    val jg = bnProQueryPram.goodsTypeList
                    var goodsType = ""
                    for (bean in jg) {
                        if (bean.check)
                            goodsType += bean.fieldName + ","
                    }
                    // In this branch the warehouse name field leads the display text instead of
                    // the agent name.
                    if (bnProQueryPram.transCangName == "") {
                        bnProQueryPram.transCangName = "全部"
                    }
                    goodsType = goodsType.dropLast(1)
                    bnProQueryPram.showStr = bnProQueryPram.transCangName + " -- " + bnProQueryPram.destName + " " + goodsType + " " + bnProQueryPram.pcs + "件 " + bnProQueryPram.actual + "KG";
                }
                findViewById<TextView>(R.id.tvClear).setOnClick {
                    CacheManager.getInstance().setString("proqueryhislist2", "")
                    hisList.clear()
                    adapterHis.notifyDataSetChanged()
                }
            }
            "3" -> {
                val listHisJson =
                    CacheManager.getInstance().getString("proqueryhislist3")
                val listHis = try {
                    JSON.parseArray(listHisJson, BnProQueryPram::class.java)
                } catch (t: Exception) {
                    LogUtil.e("listHisJson_Exception", t.toString())
                    null
                }
                hisList.clear()
                listHis?.let {
                    hisList.addAll(it)
                }
                hisList.forEach { bnProQueryPram ->
                    val jg = bnProQueryPram.goodsTypeList
                    var goodsType = ""
                    for (bean in jg) {
                        if (bean.check)
                            goodsType += bean.fieldName + ","
                    }
                    // This branch has the same shape as type "1" but uses a different default
                    // label for an empty agent name.
                    if (bnProQueryPram.agentName == "") {
                        bnProQueryPram.agentName = "全部代理"
                    }
                    goodsType = goodsType.dropLast(1)
                    bnProQueryPram.showStr = bnProQueryPram.agentName + " -- " + bnProQueryPram.destName + " " + goodsType + " " + bnProQueryPram.pcs + "件 " + bnProQueryPram.actual + "KG";
                }
                findViewById<TextView>(R.id.tvClear).setOnClick {
                    CacheManager.getInstance().setString("proqueryhislist3", "")
                    hisList.clear()
                    adapterHis.notifyDataSetChanged()
                }
            }
            "4" -> {
                val listHisJson =
                    CacheManager.getInstance().getString("proqueryhislist4")

                val listHis = try {
                    JSON.parseArray(listHisJson, BnProQueryPram::class.java)
                } catch (t: Exception) {
                    LogUtil.e("listHisJson_Exception", t.toString())
                    null
                }
                hisList.clear()
                listHis?.let {
                    hisList.addAll(it)
                }
                hisList.forEach { bnProQueryPram ->
                    val jg = bnProQueryPram.goodsTypeList
                    var goodsType = ""
                    for (bean in jg) {
                        if (bean.check)
                            goodsType += bean.fieldName + ","
                    }
                    // This branch has the same shape as type "2", with its own cache key.
                    if (bnProQueryPram.transCangName == "") {
                        bnProQueryPram.transCangName = "全部"
                    }
                    goodsType = goodsType.dropLast(1)
                    bnProQueryPram.showStr = bnProQueryPram.transCangName + " -- " + bnProQueryPram.destName + " " + goodsType + " " + bnProQueryPram.pcs + "件 " + bnProQueryPram.actual + "KG";
                }
                findViewById<TextView>(R.id.tvClear).setOnClick {
                    CacheManager.getInstance().setString("proqueryhislist4", "")
                    hisList.clear()
                    adapterHis.notifyDataSetChanged()
                }
            }
            "5" -> {
                val listHisJson =
                    CacheManager.getInstance().getString("proqueryhislist5")
                val listHis = try {
                    JSON.parseArray(listHisJson, BnProQueryPram::class.java)
                } catch (t: Exception) {
                    LogUtil.e("listHisJson_Exception", t.toString())
                    null
                }
                hisList.clear()
                listHis?.let {
                    hisList.addAll(it)
                }
                hisList.forEach { bnProQueryPram ->
                    val jg = bnProQueryPram.goodsTypeList
                    var goodsType = ""
                    for (bean in jg) {
                        if (bean.check)
                            goodsType += bean.fieldName + ","
                    }
                    // This branch has the same shape as type "3", with its own cache key.
                    if (bnProQueryPram.agentName == "") {
                        bnProQueryPram.agentName = "全部代理"
                    }
                    goodsType = goodsType.dropLast(1)
                    bnProQueryPram.showStr = bnProQueryPram.agentName + " -- " + bnProQueryPram.destName + " " + goodsType + " " + bnProQueryPram.pcs + "件" + bnProQueryPram.actual + "KG";
                }
                findViewById<TextView>(R.id.tvClear).setOnClick {
                    CacheManager.getInstance().setString("proqueryhislist5", "")
                    hisList.clear()
                    adapterHis.notifyDataSetChanged()
                }
            }
        }
        // Picking a history row returns the stored query object with the result type "his".
        adapterHis= AdapterDestHis(hisList, object : ItemActionListener {
            override fun onItemAction(type: String, position: Int) {
                val nIntent = Intent()
                nIntent.putExtra("type", "his")
                nIntent.putExtra("data", hisList[position])
                setResult(Activity.RESULT_OK, nIntent)
                finish()
            }
        })
        hisLayoutManager=LinearLayoutManager(this).apply {
            orientation=LinearLayoutManager.VERTICAL
        }
        findViewById<RecyclerView>(R.id.recyclerViewHis).layoutManager = hisLayoutManager
        findViewById<RecyclerView>(R.id.recyclerViewHis).adapter = adapterHis
        // Picking a hot destination returns that entry with the result type "desthot".
        adapterHot=AdapterDestHot(hotList, object : ItemActionListener {
            override fun onItemAction(type: String, position: Int) {
                val nIntent = Intent()
                nIntent.putExtra("data", hotList[position])
                nIntent.putExtra("type", "desthot")
                setResult(Activity.RESULT_OK, nIntent)
                finish()
            }
        })
        // Hot destinations are laid out as a grid of four columns.
        findViewById<RecyclerView>(R.id.recyclerViewHot).layoutManager =
            GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.recyclerViewHot).adapter = adapterHot
        // Each emission replaces the whole content of hotList, the list handed to adapterHot, so
        // repeated loads do not pile up duplicates.
        viewModel.getHotDestList().observe(this) {
            hotList.clear()
            hotList.addAll(it)
            adapterHot.notifyDataSetChanged()
        }

        destList.clear()
        // A destination is dropped only when both its code and its name are empty. An entry with
        // just one of them still appears.
        fbaBean.destEsDTOS.forEach {
            if (!(it.destCode == "" && it.destName == ""))
                destList.add(it)
        }
        fbaList.clear()
        // Warehouse entries are kept only when whCode is non-empty, because searchFba matches on
        // that field alone.
        fbaBean.fbaWhEsDTOS.forEach {
            if (it.whCode != "")
                fbaList.add(it)
        }
        // The order comes from the comparators. The adapters' letter lookup works on this sorted
        // order.
        Collections.sort(destList, destSorter)
        Collections.sort(fbaList, fbaSorter)
        Collections.sort(destList, destSorter)
        Collections.sort(fbaList, fbaSorter)
        // Closing here sets no result, so the caller receives Activity.RESULT_CANCELED and no
        // data.
        findViewById<LinearLayout>(R.id.im_sd).setOnClick {
            finish()
        }
        //选择搜索地
        findViewById<LinearLayout>(R.id.lyFBA).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.ryFBA).visibility = View.GONE
        findViewById<LinearLayout>(R.id.lyDest).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.ryDest).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tab_1).setTextColor(resources.getColor(R.color.colorPrimary))
        findViewById<View>(R.id.tab_1_line).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tab_2).setTextColor(resources.getColor(R.color.cl_333333))
        findViewById<View>(R.id.tab_2_line).visibility = View.GONE
        // The destination tab also shows the history and hot sections again, which the warehouse
        // tab hides.
        findViewById<LinearLayout>(R.id.lyTab1).setOnClick {
            //选择搜索地
            findViewById<LinearLayout>(R.id.lyFBA).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.ryFBA).visibility = View.GONE
            findViewById<LinearLayout>(R.id.lyDest).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.ryDest).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tab_1).setTextColor(resources.getColor(R.color.colorPrimary))
            findViewById<View>(R.id.tab_1_line).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tab_2).setTextColor(resources.getColor(R.color.cl_333333))
            findViewById<View>(R.id.tab_2_line).visibility = View.GONE
            findViewById<LinearLayout>(R.id.lyHis).visibility=View.VISIBLE
            findViewById<RecyclerView>(R.id.recyclerViewHis).visibility=View.VISIBLE
            findViewById<LinearLayout>(R.id.lyHot).visibility=View.VISIBLE
            findViewById<RecyclerView>(R.id.recyclerViewHot).visibility=View.VISIBLE

        }

        // The warehouse tab hides the destination, history and hot sections together, so only the
        // warehouse list and its side bar remain.
        findViewById<LinearLayout>(R.id.lyTab2).setOnClick {
            //选择搜索fba
            findViewById<LinearLayout>(R.id.lyFBA).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.ryFBA).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.lyDest).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.ryDest).visibility = View.GONE
            findViewById<TextView>(R.id.tab_1).setTextColor(resources.getColor(R.color.cl_333333))
            findViewById<View>(R.id.tab_1_line).visibility = View.GONE
            findViewById<TextView>(R.id.tab_2).setTextColor(resources.getColor(R.color.colorPrimary))
            findViewById<View>(R.id.tab_2_line).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.lyHis).visibility=View.GONE
            findViewById<RecyclerView>(R.id.recyclerViewHis).visibility=View.GONE
            findViewById<LinearLayout>(R.id.lyHot).visibility=View.GONE
            findViewById<RecyclerView>(R.id.recyclerViewHot).visibility=View.GONE
        }
        // Each side bar is given the TextView it uses for its letter popup.
        findViewById<SideBar>(R.id.sideBar).setTextView(findViewById(R.id.dialog));
        findViewById<SideBar>(R.id.sideBarFBA).setTextView(findViewById(R.id.dialogFBA));
        // Both fields trigger a search on the IME action and after every edit.
        findViewById<ViewClearEditText>(R.id.et_station)
            .setOnEditorActionListener(destEditorListener)
        findViewById<ViewClearEditText>(R.id.et_station)
            .addTextChangedListener(destTextWatcher)
        findViewById<ViewClearEditText>(R.id.et_fba).setOnEditorActionListener(fbaEditorListener)
        findViewById<ViewClearEditText>(R.id.et_fba).addTextChangedListener(fbaTextWatcher)
        destLayoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = destLayoutManager
        fbaLayoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        findViewById<RecyclerView>(R.id.recyclerViewFBA).layoutManager = fbaLayoutManager
        (findViewById<SideBar>(R.id.sideBar))
            .setOnTouchingLetterChangedListener(object : SideBar.OnTouchingLetterChangedListener {
                // Jumps to the first row whose letter matches the touched one. For example, "A" is
                // passed as its char code 65; a result of -1 means no such row, and the list stays
                // where it is.
                override fun onLetterChanged(s: String) {
                    val position = adapterDest.findPositionOfLetter(s[0].code)
                    if (position != -1) {
                        destLayoutManager!!.scrollToPositionWithOffset(position, 0)
                    }
                }
            })

        (findViewById<SideBar>(R.id.sideBarFBA))
            .setOnTouchingLetterChangedListener(object : SideBar.OnTouchingLetterChangedListener {
                override fun onLetterChanged(s: String) {
                    val position = adapterFba.findPositionOfLetter(s[0].code)
                    if (position != -1) {
                        fbaLayoutManager!!.scrollToPositionWithOffset(position, 0)
                    }
                }
            })
            // The adapter is created after the text watchers are attached. Any text change before
            // this line would make searchDest read an uninitialised adapterDest.
            adapterDest = DestAdapter2(this, destList, object : FbaDestClickListener {
                // Tapping a destination returns it with the result type "dest".
                override fun onFbaDestSelected(data: BnDestFBADest) {
                    val nIntent = Intent()
                    nIntent.putExtra("data", data)
                    nIntent.putExtra("type", "dest")
                    setResult(Activity.RESULT_OK, nIntent)
                    finish()
                }
            })
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapterDest
        adapterFba = FbaAdapter(this, fbaList, object : FbaClickListener {
            // Tapping a warehouse returns it with the result type "fba".
            override fun onFbaSelected(data: BnDestFBAFba) {
                val nIntent = Intent()
                nIntent.putExtra("data", data)
                nIntent.putExtra("type", "fba")
                setResult(Activity.RESULT_OK, nIntent)
                finish()
            }
        })
        findViewById<RecyclerView>(R.id.recyclerViewFBA).adapter = adapterFba
        // The query buttons hide the keyboard for their field and then run the same search that
        // typing runs.
        findViewById<ImageButton>(R.id.layout_query).setOnClick {
            hideSoftInput(findViewById<ViewClearEditText>(R.id.et_station))
            searchDest()
        }
        findViewById<ImageButton>(R.id.layout_queryFBA).setOnClick {
            hideSoftInput(findViewById<ViewClearEditText>(R.id.et_fba))
            searchFba()
        }
        // Hands the full sorted lists to the adapters at start. Later searches swap in filtered
        // lists.
        adapterDest.dests = destList
        adapterDest.notifyDataSetChanged()
        adapterFba.fbas = fbaList
        adapterFba.notifyDataSetChanged()
    }

    /**
     * Property initializers run when the activity object is built, so these listeners already
     * exist when initData attaches them.
     */
    private val destTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        // Filtering happens after each edit, including clearing the field, which restores the full
        // list.
        override fun afterTextChanged(s: Editable) {
            searchDest()
        }
    }
    private val fbaTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            searchFba()
        }
    }
    private val destEditorListener: OnEditorActionListener = object : OnEditorActionListener {

        // Code 0 (IME_ACTION_UNSPECIFIED) is accepted as well as the search action, so an Enter
        // key that reports no specific action also starts a search.
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            //点击搜索按钮
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                hideSoftInput(findViewById<ViewClearEditText>(R.id.et_station))
                searchDest()
            }
            // Returning false leaves the event unconsumed, so the default editor handling still
            // runs after the search.
            return false
        }
    }
    private val fbaEditorListener: OnEditorActionListener = object : OnEditorActionListener {

        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            //点击搜索按钮
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                hideSoftInput(findViewById<ViewClearEditText>(R.id.et_fba))
                searchFba()
            }
            return false
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun searchDest() {
        // Builds the visible destination list from destList using the text currently in
        // et_station.
        val searchKey = findViewById<ViewClearEditText>(R.id.et_station).text.toString()

        var tmp: MutableList<BnDestFBADest>
        if (!TextUtils.isEmpty(searchKey)) {
            tmp = ArrayList()
            destList.forEach {
                // The code is matched against the upper-cased key and the name against the key as
                // typed. For example, "lax" becomes "LAX" and matches destCode "LAX", while names
                // are matched case by case.
                if (it.destCode.contains(searchKey.uppercase(Locale.getDefault())) || it.destName.contains(searchKey))
                    tmp.add(it)
            }
            // With no match, a toast is shown and the adapter still receives the empty list, so
            // the list on screen empties.
            if (tmp.isEmpty()) {
                showToast(getString(R.string.tishi_0009))
            }
        } else {
            // An empty key uses destList itself rather than a copy.
            tmp = destList
        }

        // Sorts in place. When tmp is destList, this re-sorts the master list, which keeps the
        // order the side bar relies on.
        Collections.sort(tmp, destSorter);
        adapterDest.dests = tmp
        adapterDest.notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun searchFba() {
        // Builds the visible warehouse list from fbaList using the text in et_fba.
        val searchKey = findViewById<ViewClearEditText>(R.id.et_fba).text.toString()


        var tmpFba: MutableList<BnDestFBAFba>
        if (!TextUtils.isEmpty(searchKey)) {
            tmpFba = ArrayList()
            fbaList.forEach {
                // Only whCode is searched, against the upper-cased key. For example, "ont" is
                // turned into "ONT" before the check.
                if (it.whCode.contains(searchKey.uppercase(Locale.getDefault()))) {
                    tmpFba.add(it)
                }
            }
            // No match shows the same toast as the destination search and leaves the warehouse
            // list empty.
            if (tmpFba.isEmpty()) {
                showToast(getString(R.string.tishi_0009))
            }
        } else {
            // An empty key shows the whole fbaList, sorted in place just below.
            tmpFba = fbaList
        }
        Collections.sort(tmpFba, fbaSorter);
        adapterFba.fbas = tmpFba
        adapterFba.notifyDataSetChanged()
    }

}
