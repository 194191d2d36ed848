/*
 * Loads the BnDPUser rows and per-state counts for one pkbillId from the server and lets the user
 * narrow them by tab, show flag and keyword. Each list load sends isShow, id, state and keyword.
 * SignUserTotalCallback then refills allSignLogs and calls filterByKeyword, which copies the
 * matching rows into listSignLog, the list the adapter shows. SignCountCallback writes the counts
 * into the three tab labels. Changing the tab or the show flag sends both requests again, while
 * typing only filters rows already loaded. Both observers are registered through addDisposable.
 */
package net.fenrevia.q5.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.libroot.base.BaseDialog
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.libroot.ui.view.ViewClearEditText
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterDPUser
import net.fenrevia.q5.model.resp.BnDPCount
import net.fenrevia.q5.model.resp.BnDPUser
import net.fenrevia.q5.model.resp.BnDPUserTotal

class SignLogDialog(context: Context, private val pkbillId: Int, val inteDialogPlate: OnSignLogSelectListener) : BaseDialog(context) {

    /**
     * Created in initViews before any load starts, so the callbacks that reach filterByKeyword
     * always find it set.
     */
    private lateinit var adapterSign: AdapterDPUser

    init {
        BnDPUser()
    }

    /**
     * Rows on screen, a filtered subset of allSignLogs; it is cleared and refilled in place so the
     * adapter keeps the same list instance.
     */
    private val listSignLog = ArrayList<BnDPUser>()
    /**
     * Last full server result, the source for every keyword filter.
     */
    private val allSignLogs = ArrayList<BnDPUser>()

    /**
     * Sent as the state parameter and picks the highlighted tab; updateTabs highlights only these
     * three values.
     */
    var stateFilter = "ALL" // ALL, OFFLINE, ON_LINE
    /**
     * Sent as isShow "Y" when true and "N" when false, on both requests.
     */
    var showEnabled = true

    override fun getLayoutId(): Int {
        return R.layout.dialog_dp_user_list
    }

    override fun initViews() {
        adapterSign = AdapterDPUser(listSignLog)
        // pos indexes listSignLog, the adapter's own list, so it stays correct after filtering;
        // the dialog stays open after a selection.
        adapterSign.setOnItemClickListener { adapter, _, pos ->
            inteDialogPlate.onSignLogSelected(this, listSignLog[pos])
        }
        findViewById<RecyclerView>(R.id.rvSignLog).setLayoutManager(LinearLayoutManager(context))
        findViewById<RecyclerView>(R.id.rvSignLog).setAdapter(adapterSign)

        findViewById<ViewClearEditText>(R.id.etScanBill).setOnEditorActionListener(editorActionListener)
        findViewById<ViewClearEditText>(R.id.etScanBill).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            // Filters on every edit against rows already loaded, with no network call.
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                filterByKeyword(findViewById<ViewClearEditText>(R.id.etScanBill).text.toString().trim())
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })

        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.im_sd), Callback { dismiss() })

        // Each tab sets stateFilter first, because updateTabs reads it both for the request and
        // for the highlight.
        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.lyTab1), Callback {
            stateFilter = "ALL"
            updateTabs()
        })
        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.lyTab2), Callback {
            stateFilter = "ON_LINE"
            updateTabs()
        })
        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.lyTab3), Callback {
            stateFilter = "OFFLINE"
            updateTabs()
        })
        ViewUtils.setOnClick(findViewById<ImageButton>(R.id.layout_query), Callback { filterByKeyword(findViewById<ViewClearEditText>(R.id.etScanBill).text.toString().trim()) })
        // Flips the show flag, swaps the checkbox icon, and reloads rows and counts with the new
        // isShow value.
        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.ckAll), Callback {
            showEnabled = !showEnabled
            if (showEnabled) {
                findViewById<ImageView>(R.id.imALl).setImageDrawable(context.resources.getDrawable(R.drawable.btn_checkbox_checked))
            } else {
                findViewById<ImageView>(R.id.imALl).setImageDrawable(context.resources.getDrawable(R.drawable.btn_checkbox_unchecked))
            }
            loadSignLogs()
            loadCounts()
        })

        loadSignLogs()
        loadCounts()
        updateTabs()
    }

    /**
     * Consumes only the IME search action, which runs the same filter as the query button; other
     * actions return false and are left to default handling.
     */
    private val editorActionListener = TextView.OnEditorActionListener { v, actionId, event ->
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            filterByKeyword(findViewById<ViewClearEditText>(R.id.etScanBill).text.toString().trim())
            return@OnEditorActionListener true
        }
        return@OnEditorActionListener false
    }

    /**
     * Rebuilds listSignLog from allSignLogs. An empty keyword restores every row. Otherwise a row
     * is kept if its name, phone or plate contains the keyword, case-sensitively; for example "A1"
     * keeps a row whose plateNo contains "A1" even when the name and phone don't.
     */
    fun filterByKeyword(str: String) {
        listSignLog.clear()
        if (str.equals("")) {
            listSignLog.addAll(allSignLogs)
        } else {
            for (bnRsp in allSignLogs) {
                if (bnRsp.pkUserName.contains(str) || bnRsp.pkUserTel.contains(str) || bnRsp.plateNo.contains(str)) {
                    listSignLog.add(bnRsp)
                }
            }
        }
        adapterSign.notifyDataSetChanged()
    }

    /**
     * No state is sent, so one response can fill all three tab counts whichever tab is selected.
     */
    fun loadCounts() {
        val params = HashMap<String, Any>()
        if (showEnabled) {
            params["isShow"] = "Y"
        } else {
            params["isShow"] = "N"
        }
        params["id"] = pkbillId
        val req =
            ApiClient.getInstance().getJson("/ops/pkbill/assign/state/count", params)
        // If getJson returns null, nothing is sent and the labels keep their previous counts.
        if (req == null) {
            return
        }
        // No LoadingView is passed, so this observer is given no loading indicator.
        val callback = SignCountCallback(null, this)
        req.compose(RxTransformers.ioToMain()).compose(RxTransformers.parseList(BnDPCount::class.java)).subscribe(callback)
        addDisposable(callback)
    }

    fun loadSignLogs() {
        val params = HashMap<String, Any>()
        if (showEnabled) {
            params["isShow"] = "Y"
        } else {
            params["isShow"] = "N"
        }
        params["id"] = pkbillId
        // The keyword goes to the server too, and the response is filtered locally again on
        // arrival.
        params["state"] = stateFilter
        params["keyword"] = findViewById<ViewClearEditText>(R.id.etScanBill).text.toString().trim()
        val req = ApiClient.getInstance().getJson("/ops/pkbill/assign", params)
        if (req == null) {
            return
        }
        val callback = SignUserTotalCallback(null, this)
        req.compose(RxTransformers.ioToMain()).compose(RxTransformers.parseObject(BnDPUserTotal::class.java))
            .subscribe(callback)
        addDisposable(callback)
    }

    /**
     * Reloads, resets all three tabs to the normal colour with their underlines hidden, then
     * highlights the one that matches stateFilter; any other value leaves none highlighted.
     */
    fun updateTabs() {
        loadSignLogs()
        loadCounts()
        findViewById<TextView>(R.id.tab_1).setTextColor(context.resources.getColor(R.color.tab_text_normal))
        findViewById<TextView>(R.id.tab_2).setTextColor(context.resources.getColor(R.color.tab_text_normal))
        findViewById<TextView>(R.id.tab_3).setTextColor(context.resources.getColor(R.color.tab_text_normal))
        findViewById<TextView>(R.id.tab_1_num).setTextColor(context.resources.getColor(R.color.tab_text_normal))
        findViewById<TextView>(R.id.tab_2_num).setTextColor(context.resources.getColor(R.color.tab_text_normal))
        findViewById<TextView>(R.id.tab_3_num).setTextColor(context.resources.getColor(R.color.tab_text_normal))
        findViewById<View>(R.id.tab_1_line).visibility = View.GONE
        findViewById<View>(R.id.tab_2_line).visibility = View.GONE
        findViewById<View>(R.id.tab_3_line).visibility = View.GONE
        when (stateFilter) {
            "ALL" -> {
                findViewById<TextView>(R.id.tab_1).setTextColor(context.resources.getColor(R.color.tab_text_selected))
                findViewById<TextView>(R.id.tab_1_num).setTextColor(context.resources.getColor(R.color.tab_text_selected))
                findViewById<View>(R.id.tab_1_line).visibility = View.VISIBLE
            }
            "ON_LINE" -> {
                findViewById<TextView>(R.id.tab_2).setTextColor(context.resources.getColor(R.color.tab_text_selected))
                findViewById<TextView>(R.id.tab_2_num).setTextColor(context.resources.getColor(R.color.tab_text_selected))
                findViewById<View>(R.id.tab_2_line).visibility = View.VISIBLE
            }
            "OFFLINE" -> {
                findViewById<TextView>(R.id.tab_3).setTextColor(context.resources.getColor(R.color.tab_text_selected))
                findViewById<TextView>(R.id.tab_3_num).setTextColor(context.resources.getColor(R.color.tab_text_selected))
                findViewById<View>(R.id.tab_3_line).visibility = View.VISIBLE
            }
            else -> {
            }
        }
    }

    internal class SignCountCallback(c: LoadingView?, private val dialog: SignLogDialog) :
        BaseObserver<List<BnDPCount>>(c) {
        @SuppressLint("NotifyDataSetChanged")
        override fun onSuccess(bnRsps: List<BnDPCount>) {
            // Each state string updates its own label as "(count)", so a count of 5 shows "(5)";
            // other states are ignored, and an empty list leaves every label unchanged.
            if (bnRsps.isNotEmpty()) {
                for (bnRsp in bnRsps) {
                    if (bnRsp.state == "ON_LINE") {
                        dialog.findViewById<TextView>(R.id.tab_2_num).text = "(" + bnRsp.count.toString() + ")"
                    }
                    if (bnRsp.state == "OFFLINE") {
                        dialog.findViewById<TextView>(R.id.tab_3_num).text = "(" + bnRsp.count.toString() + ")"
                    }
                    if (bnRsp.state == "ALL") {
                        dialog.findViewById<TextView>(R.id.tab_1_num).text = "(" + bnRsp.count.toString() + ")"
                    }
                }
            }
        }
    }

    internal class SignUserTotalCallback(c: LoadingView?, private val dialog: SignLogDialog) :
        BaseObserver<BnDPUserTotal>(c) {
        @SuppressLint("NotifyDataSetChanged")
        override fun onSuccess(bnRsps: BnDPUserTotal) {
            // Both lists are cleared first, so an empty result empties the view; reapplying the
            // current keyword keeps the user's filter in place after a reload.
            dialog.listSignLog.clear()
            dialog.allSignLogs.clear()
            if (bnRsps.list.isNotEmpty()) {
                dialog.listSignLog.addAll(bnRsps.list)
                dialog.allSignLogs.addAll(bnRsps.list)
            }
            dialog.filterByKeyword(dialog.findViewById<ViewClearEditText>(R.id.etScanBill).text.toString().trim())
        }
    }
}
