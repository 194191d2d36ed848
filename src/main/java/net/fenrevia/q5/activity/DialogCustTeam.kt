/*
 * Shows a list of groups loaded from "/prd/msgroup/calltable", lets the user narrow it by name
 * through the search key and pick at most one entry, and returns the picked entry as the "data"
 * extra of an OK result. The response is stored twice: allResps keeps the full list, and
 * filteredResps holds the same objects and backs the adapter. Because both lists share objects, a
 * check mark set on a visible row stays on that object after filtering and is what the confirm
 * button later reads. An injected groupId pre-checks the matching entry when the list arrives.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.libroot.ui.view.ViewClearEditText
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterCustTeam
import net.fenrevia.q5.adapter.ItemActionListener
import net.fenrevia.q5.model.pram.BnCallTabPram
import net.fenrevia.q5.model.resp.BnDiaoyongResp

@Route(path = "/zmrj/DialogCustTeam")
class DialogCustTeam : BaseActivity() {

    /**
     * Rebuilt only in CallTableObserver.onSuccess; filter() only reads it.
     */
    private val allResps = ArrayList<BnDiaoyongResp>()
    private val filteredResps = ArrayList<BnDiaoyongResp>()

    /**
     * Must be assigned in initViews before loadCallTable runs, because onSuccess and filter() both
     * notify it.
     */
    private lateinit var adapterSign: AdapterCustTeam

    @Autowired(name = "msGroupId")
    @JvmField
    var groupId: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.dialog_cust_team
    }

    override fun initConfig() {
        ARouter.getInstance().inject(this)
    }

    override fun initViews() {
        // Injection runs again here, so groupId is read from the intent before the load below can
        // use it in onSuccess.
        ARouter.getInstance().inject(this)
        adapterSign = AdapterCustTeam(filteredResps,
            object : ItemActionListener {
                @SuppressLint("NotifyDataSetChanged")
                override fun onItemAction(type: String, position: Int) {
                    // Single selection: tapping the checked item clears the selection
                    if (filteredResps[position].isCheck) {
                        // Unchecks every item, including rows hidden by the current filter, so no
                        // checked item remains.
                        for (resp in allResps) {
                            resp.isCheck = false
                        }
                    } else {
                        for (resp in allResps) {
                            resp.isCheck = false
                        }
                        // The loop above has just cleared this flag, so this line always sets it
                        // to true.
                        filteredResps[position].isCheck = !filteredResps[position].isCheck
                    }
                    adapterSign.notifyDataSetChanged()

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
        ViewUtils.setOnClick(findViewById<Button>(R.id.btConform), object : Callback {
            override fun call() {
                // If nothing is checked, the result carries this new empty object rather than
                // null.
                var backDta = BnDiaoyongResp()
                for (resp in allResps) {
                    // A checked item hidden by the filter is still returned; if several were
                    // checked, the last one in list order would win.
                    if (resp.isCheck) {
                        backDta = resp
                    }
                }
                val intent = Intent()
                intent.putExtra("data", backDta)
                setResult(RESULT_OK, intent)
                finish()
            }
        })

        loadCallTable(BnCallTabPram())

    }

    private val editorActionListener =
        TextView.OnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                this.filter()
                return@OnEditorActionListener true
            }
            false
        }

    /**
     * Keeps a reference to the activity and writes straight into its lists and adapter.
     */
    class CallTableObserver(loadingView: LoadingView?, private val team: DialogCustTeam) :
        BaseObserver<List<BnDiaoyongResp>>(loadingView) {

        @SuppressLint("NotifyDataSetChanged")
        override fun onSuccess(bnRsps: List<BnDiaoyongResp>) {
            team.allResps.clear()
            team.allResps.addAll(bnRsps)
            team.filteredResps.clear()
            team.filteredResps.addAll(bnRsps)
            // A value of 0 means no preselection; with groupId 7, only entries whose id is 7 get
            // checked.
            if (team.groupId != 0) {
                for (resp in team.filteredResps) {
                    if (resp.id == team.groupId) {
                        resp.isCheck = true
                    }
                }
            }
            team.adapterSign.notifyDataSetChanged()
        }

    }

    fun filter() {
        filteredResps.clear()
        // An empty or whitespace-only query restores the full list.
        if (findViewById<ViewClearEditText>(R.id.etScanBill).text.toString().trim() == "") {
            filteredResps.addAll(allResps)
        } else {
            for (resp in allResps) {
                // The match is a case-sensitive substring test on the trimmed text, so "Team"
                // matches "Sales Team" but not "sales team".
                if (resp.msgroupName.contains(findViewById<ViewClearEditText>(R.id.etScanBill).text.toString().trim())) {
                    filteredResps.add(resp)
                }
            }
        }
        adapterSign.notifyDataSetChanged()
    }


    fun loadCallTable(pram: BnCallTabPram) {
        val api = ApiClient.getInstance().getJson("/prd/msgroup/calltable", pram)
        // If getJson returns null, no request is made and the list stays empty.
        if (api != null) {
            val oba = api
                .compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseList<BnDiaoyongResp>(BnDiaoyongResp::class.java))
            // A null loading view is passed, so this load has no loading indicator.
            var observer = CallTableObserver(null, this)
            oba.subscribe(observer)
            addDisposable(observer)
        }
    }


}
