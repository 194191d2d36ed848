/*
 * Shows a paged list of problem records, filtered by the text in etScanBill and by a status chosen
 * from a popup. Every filter change, search key, scan or scan-screen result goes through the
 * refresh layout's autoRefresh, whose listener resets page to 1 and asks the view model for that
 * page. Load-more asks for the next page while hasMore is true. Results come back through the
 * problemDetail LiveData, and the refreshing flag, set by whichever listener ran last, decides
 * whether they replace or extend problemList. Before that, each item's handler and status names
 * are filled in from the response's replace maps.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Route
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_problem.*
import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.libroot.ui.view.ViewClearEditText
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterProblem
import net.fenrevia.q5.adapter.ItemActionListener
import net.fenrevia.q5.model.resp.BnProblemResp
import net.fenrevia.q5.model.resp.BnProblemRespBean
import net.fenrevia.q5.viewmodel.ProblemListViewModel
import net.fenrevia.scanninglibrary.SoundPlayer
import net.fenrevia.q5.AppContext

@Route(path = "/zmrj/ProblemActivity")
class ProblemActivity : ViewModelActivity<ProblemListViewModel>() {

    /**
     * Renders problemList. It is created in bindViewModel, so it must not be touched before that
     * runs.
     */
    private lateinit var adapterSign: AdapterProblem
    /**
     * True only between onResume and onPause. Scan-hub events are ignored while it is false, so a
     * hidden screen does not react to scans.
     */
    var isForeground = false
        private set
    /**
     * Tags the scan-screen launch so that onActivityResult can recognise its result.
     */
    private val requestCode = 1012
    /**
     * The one list the adapter holds. It is cleared and refilled on refresh and appended to on
     * load-more, never reassigned, so the adapter keeps seeing it.
     */
    private val problemList = ArrayList<BnProblemRespBean>()
    /**
     * Gates load-more; while false, load-more only closes its footer.
     */
    private var hasMore = true
    /**
     * Set true by the refresh listener and false by the load-more listener, then read when a
     * response arrives to choose between replacing and appending.
     */
    private var refreshing = true
    /**
     * Status filter sent with every load; set by applyType from the popup choice.
     */
    private var problemType = ""
    /**
     * Page number requested next. For example, a refresh asks for page 1, and two later load-mores
     * ask for pages 2 and 3, each of pageSize items.
     */
    var page = 1
    var pageSize = 20
        private set

    /**
     * Shows each error message posted by the view model as a toast.
     */
    private object MessageObserver : Observer<String> {
        override fun onChanged(s: String) {
            ViewUtils.showToast(s)
        }
    }

    /**
     * Injects route parameters, sets the title and creates viewModel. bindViewModel reads
     * viewModel, so this assignment has to happen first.
     */
    override fun initTitle(tv: TextView?) {
        ARouter.getInstance().inject(this)
        tv?.text = getString(R.string.problemhandle)
        viewModel = ViewModelProviders.of(this).get(ProblemListViewModel::class.java)
    }

    /**
     * Subscribes to the shared scan hub for this activity's lifecycle, after preparing SoundPlayer
     * with this context.
     */
    private fun observeScanResult() {
        SoundPlayer.init(this)
        AppContext.ScanEventHub.getInstance()
            .observe(this, object : Observer<String> {
                override fun onChanged(it: String?) {
                    if (isForeground) {
                        // Strips line breaks from the scanned text. The !! means a null posted to
                        // the hub throws here.
                        var value = it!!.replace("\n", "").replace("\r", "")
                        if (value == "") {
                            return
                        }

                        // Keeps only the text before the first comma; for example, "A12,B7"
                        // becomes "A12".
                        if (value.contains(",")) {
                            val items = value.split(",")
                            value = items[0]
                        }

                        val etJobno = findViewById<ViewClearEditText>(R.id.etScanBill)
                        // The scan is applied only while the field has focus. The cursor then
                        // moves to the end, and a refresh runs with the new text.
                        if (etJobno.isFocused) {
                            etJobno.setText(value.replace("\r", ""))
                            etJobno.setSelection(etJobno.length())
                            srlRefreshLoadmore.autoRefresh() // 刷新
                        }
                    }
                }
            })
    }

    /**
     * Builds a focusable popup with four status options and drops it below the given view.
     */
    private fun showTypePopup(view: View) {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView = inflater.inflate(R.layout.popup_select_problem, null)
        val mPopWindow = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, true
        )

        val tvPop1 = popupView.findViewById<TextView>(R.id.typeAll)
        val tvPop2 = popupView.findViewById<TextView>(R.id.typeSign)
        val tvPop3 = popupView.findViewById<TextView>(R.id.typeExamination)
        val tvPop4 = popupView.findViewById<TextView>(R.id.typePop)

        // Each option passes its own label for tvType and a status code for problemType. This
        // first option passes an empty code.
        ViewUtils.setOnClick(tvPop1, object : Callback {
            override fun call() {
                applyType(tvPop1.text.toString().trim(),"",mPopWindow)
            }
        })
        ViewUtils.setOnClick(tvPop2, object : Callback {
            override fun call() {
                applyType(tvPop2.text.toString().trim(),"TOPROCESS",mPopWindow)
            }
        })
        ViewUtils.setOnClick(tvPop3, object : Callback {
            override fun call() {
                applyType(tvPop3.text.toString().trim(),"PROCESSING",mPopWindow)
            }
        })
        ViewUtils.setOnClick(tvPop4, object : Callback {
            override fun call() {
                applyType(tvPop4.text.toString().trim(),"PROCESSED",mPopWindow)
            }
        })
        // 设置好参数之后再show
        mPopWindow.showAsDropDown(view, 0, 0)
    }

    /**
     * Stores the label and filter, then closes the popup. The refresh comes last so that its
     * listener reads the new problemType.
     */
    fun applyType(str:String,type:String,popupWindow:PopupWindow){
        val tvType = findViewById<TextView>(R.id.tvType)
        tvType.text = str
        problemType = type
        popupWindow.dismiss()
        srlRefreshLoadmore.autoRefresh()
    }

    /**
     * The keyboard's search action starts a refresh with the current text. Returning false for
     * other actions leaves them to the default handling.
     */
    private val editorActionListener = object : TextView.OnEditorActionListener{
        override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                srlRefreshLoadmore.autoRefresh()
                return true
            }
            return false
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun bindViewModel() {
        super.bindViewModel()
        // Opens the scan screen for a result, which onActivityResult matches by requestCode.
        ViewUtils.setOnClick(findViewById<ImageButton>(R.id.imScan), object : Callback {
            override fun call() {
                val postcard: Postcard = ARouter.getInstance().build("/root/ScanActivity")
                postcard.navigation(this@ProblemActivity, requestCode)
            }
        })

        observeScanResult()

        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.lyType), object : Callback {
            override fun call() {
                val tvType = findViewById<TextView>(R.id.tvType)
                showTypePopup(tvType)
            }
        })

        findViewById<ViewClearEditText>(R.id.etScanBill).setOnEditorActionListener(editorActionListener)
        // Action "0" opens the remark dialog for the item at position. The cast to Serializable
        // throws if the bean is not Serializable. Other action types do nothing.
        adapterSign = AdapterProblem(problemList, object : ItemActionListener {
            override fun onItemAction(type: String, position: Int) {
                when(type){
                    "0" ->{
                        var bn = ARouter.getInstance().build("/zmrj/DialogProblemRemark").withSerializable("bean", problemList[position] as Serializable)
                        bn.navigation(this@ProblemActivity)
                    }
                }
            }
        })
        val rvSignLog = findViewById<RecyclerView>(R.id.rvSignLog)
        rvSignLog.layoutManager = LinearLayoutManager(this)
        rvSignLog.adapter = adapterSign

        //初始化刷新视图
        srlRefreshLoadmore.setOnRefreshListener(object : OnRefreshListener {
            // Resets page and sets refreshing before loading, so the response replaces the list
            // instead of extending it.
            override fun onRefresh(it: RefreshLayout) {
                page = 1
                refreshing = true
                viewModel.loadProblems(page, pageSize,etScanBill.text.toString().trim() , problemType)
                srlRefreshLoadmore.finishRefresh(true)
            }
        })

        //初始化加载视图
        srlRefreshLoadmore.setOnLoadMoreListener(object : OnLoadMoreListener {
            // The page is incremented before the call; after a refresh, the first load-more
            // therefore asks for page 2.
            override fun onLoadMore(it: RefreshLayout) {
                if (hasMore) {
                    refreshing = false
                    page++
                    viewModel.loadProblems(page, pageSize,etScanBill.text.toString().trim() , problemType)
                    srlRefreshLoadmore.finishLoadMore()
                } else {
                    srlRefreshLoadmore.finishLoadMore()
                }
            }
        })
        // Runs the first load. It comes after both listeners are set, so the refresh listener is
        // in place to handle it.
        srlRefreshLoadmore.autoRefresh() // 刷新

        viewModel.errorMsg.observe(this, MessageObserver)
        // Each response is handled by the branch that the refreshing flag selects when it arrives.
        viewModel.problemDetail.observe(this, object : Observer<BnProblemResp> {
            override fun onChanged(resp: BnProblemResp) {
                if (refreshing) {
                    for (item in resp.list) {
                        // Only replaces whose sourceField names a known id field are applied. For
                        // example, handleUserId 7 with the map {"7": "Lee"} gives handleUserName
                        // "Lee", and a key missing from the map gives "".
                        for(replace in resp.replaces) {
                            if (replace.sourceField == "handleUserId") {
                                item.handleUserName =
                                    getMappedName(item.handleUserId.toString(), replace.dataMap)
                            }
                            if (replace.sourceField == "problemStatusId") {
                                item.problemStatusName =
                                    getMappedName(item.problemStatusId.toString(), replace.dataMap)
                            }
                        }
                    }
                    problemList.clear()
                    problemList.addAll(resp.list)
                    // The empty placeholder is updated only after a refresh. Appending never hides
                    // it or shows it.
                    val ivRefreshEmpty = findViewById<LinearLayout>(R.id.ivRefreshEmpty)
                    if (problemList.size == 0) {
                        ivRefreshEmpty.visibility = View.VISIBLE
                    } else {
                        ivRefreshEmpty.visibility = View.GONE
                    }
                    adapterSign.notifyDataSetChanged()
                } else {
                    // Fills names exactly as in the refresh branch, but adds the items to the
                    // existing list.
                    for (item in resp.list) {
                        for(replace in resp.replaces) {
                            if (replace.sourceField == "handleUserId") {
                                item.handleUserName =
                                    getMappedName(item.handleUserId.toString(), replace.dataMap)
                            }
                            if (replace.sourceField == "problemStatusId") {
                                item.problemStatusName =
                                    getMappedName(item.problemStatusId.toString(), replace.dataMap)
                            }
                        }
                    }
                    problemList.addAll(resp.list)
                    adapterSign.notifyDataSetChanged()
                }
            }
        })
    }

    /**
     * Looks up the key in the map, and returns "" when either the map or the key is missing.
     */
    fun getMappedName(key: String, map: HashMap<String, String>?): String{
        if (map == null){
            return ""
        }
        return map.get(key) ?: ""
    }

    /**
     * Acts only on results for this requestCode that carry extras. A result_type of 1 carries the
     * scanned text in result_string, and other types are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode && data != null && null != data.extras) {
            val bundle = data.extras!!
            when(bundle.getInt("result_type")){
                1 ->{
                    val jobNo = bundle.getString("result_string")
                    // A null or empty result leaves the field unchanged and starts no refresh.
                    if (!TextUtils.isEmpty(jobNo)) {
                        val etJobno = findViewById<ViewClearEditText>(R.id.etScanBill)
                        etJobno.setText(jobNo)
                        //触发刷新
                        srlRefreshLoadmore.autoRefresh()
                    }
                }
            }
        }
    }

    /**
     * Stops scan-hub events from being applied while the screen is not in front.
     */
    override fun onPause() {
        super.onPause()
        isForeground = false
    }

    /**
     * Lets scan-hub events be applied again once the screen is in front.
     */
    override fun onResume() {
        super.onResume()
        isForeground = true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_problem
    }
}
