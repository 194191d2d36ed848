/*
 * Shows a pickable list of users for a target id, filtered by a state tab, a show flag and a
 * search box, and returns the tapped user to the caller. The server supplies the list and
 * per-state counts; UserListCallback stores the list in allUsers, then searchUsers copies the
 * matches into filteredUsers, which is the list the adapter displays, sorted by
 * DistanceCalculator. CountCallback writes the counts into the three tab labels. Tab taps change
 * currentState and call updateTabs, which refetches and re-highlights, while typing only refilters
 * the list already loaded.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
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
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import java.io.Serializable
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.libroot.ui.view.ViewClearEditText
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterDPUser
import net.fenrevia.q5.model.resp.BnDPCount
import net.fenrevia.q5.model.resp.BnDPUser
import net.fenrevia.q5.model.resp.BnDPUserTotal
import net.fenrevia.q5.util.DistanceCalculator

/**
 * 用户选择弹窗：按状态和关键字筛选用户，点击后返回选中的用户
 */
@Route(path = "/zmrj/DialogDPUser")
class DialogDPUser : BaseActivity() {

    /**
     * Created lazily by getView; maps a view id to the view found for it, so found views are
     * reused without another lookup.
     */
    private var viewCache: HashMap<Int, View>? = null
    /**
     * This is the same list the adapter holds, so it must be changed in place with clear and
     * addAll, never reassigned, or the adapter would keep showing the old list.
     */
    internal lateinit var filteredUsers: MutableList<BnDPUser>
    /**
     * Every user from the latest list response; local search always filters from here.
     */
    internal var allUsers: MutableList<BnDPUser>
    private lateinit var adapterSign: AdapterDPUser

    /**
     * Sent as the state parameter and read by updateTabs; the tabs set it to ALL, ON_LINE or
     * OFFLINE.
     */
    private var currentState = "ALL"
    /**
     * Toggled by the ckAll row; true sends isShow=Y and false sends isShow=N in both requests.
     */
    var showValid = true
    /**
     * Filled by ARouter from the route's id extra, stays 0 if the caller passes none, and is sent
     * as id in both requests.
     */
    @Autowired(name = "id") @JvmField var targetId: Int = 0

    /**
     * Both lists exist before initViews runs, so the adapter is built on a non-null list.
     */
    init  {
        allUsers = ArrayList()
        filteredUsers = ArrayList()
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_dp_user_list
    }

    override fun initConfig() {
        ARouter.getInstance().inject(this@DialogDPUser)
    }

    override fun initViews() {
        //注入路由参数
        ARouter.getInstance().inject(this@DialogDPUser)
        //列表数据适配器
        adapterSign = AdapterDPUser(filteredUsers)

        // position indexes filteredUsers because that is the list the adapter displays.
        adapterSign.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { _, _, position ->
                val toIntent = Intent()
                // The caller reads the chosen user from the data extra as a Serializable.
                toIntent.putExtra("data",  filteredUsers[position] as Serializable?)
                this@DialogDPUser.setResult(Activity.RESULT_OK, toIntent)
                this@DialogDPUser.finish()

            }

        getView<RecyclerView>(R.id.rvSignLog).layoutManager = LinearLayoutManager(this)
        getView<RecyclerView>(R.id.rvSignLog).adapter = adapterSign

        getView<ViewClearEditText>(R.id.etScanBill).setOnEditorActionListener(editorActionListener)
        getView<ViewClearEditText>(R.id.etScanBill).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            // Each keystroke refilters allUsers locally; no request is made.
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                //以字符串为条件过滤数据
                searchUsers(getView<ViewClearEditText>(R.id.etScanBill).text.toString().trim())
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
        // im_sd closes the dialog without setting a result.
        ViewUtils.setOnClick(getView<LinearLayout>(R.id.im_sd),
                object : Callback {
                    override fun call() {
                        finish()
                    }
                })
        // Each tab sets the state first, because updateTabs reads currentState for both the
        // request and the highlight.
        ViewUtils.setOnClick(getView<LinearLayout>(R.id.lyTab1),
                object : Callback {
                    override fun call() {
                        setState("ALL")
                        updateTabs()
                    }
                })
        ViewUtils.setOnClick(getView<LinearLayout>(R.id.lyTab2),
                object : Callback {
                    override fun call() {
                        setState("ON_LINE")
                        updateTabs()
                    }
                })

        ViewUtils.setOnClick(getView<LinearLayout>(R.id.lyTab3),
                object : Callback {
                    override fun call() {
                        setState("OFFLINE")
                        updateTabs()
                    }
                })

        ViewUtils.setOnClick(getView<ImageButton>(R.id.layout_query),
                object : Callback {
                    override fun call() {
                        searchUsers(getView<ViewClearEditText>(R.id.etScanBill).text.toString().trim())
                    }
                })

        // Flips showValid, swaps the checkbox image to match, then refetches the list and counts
        // with the new isShow value.
        ViewUtils.setOnClick(getView<LinearLayout>(R.id.ckAll),
                object :Callback {
                override fun call() {
                    showValid = !showValid
                    if (showValid) {
                        getView<ImageView>(R.id.imALl).setImageDrawable(resources.getDrawable(R.drawable.ck_qz))
                    } else {
                        getView<ImageView>(R.id.imALl).setImageDrawable(resources.getDrawable(R.drawable.ck_qzf))
                    }
                    loadUsers()
                    loadCount()
                }
            })

        // Startup fetches the list and counts, then updateTabs highlights the ALL tab and fetches
        // both again.
        loadUsers()
        loadCount()
        updateTabs()

    }

    //键盘搜索键事件
    private val editorActionListener = TextView.OnEditorActionListener { v, actionId, event ->
        //点击搜索按钮
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            searchUsers(getView<ViewClearEditText>(R.id.etScanBill).text.toString().trim())
            // Returning true marks the search action handled; other actions return false so
            // default handling still runs.
            return@OnEditorActionListener true
        }
        false
    }

    /**
     * 搜索用户
     */
    fun searchUsers(str: String) {

        //将当前列表置空
        filteredUsers.clear()

        //没有输入任何条件的过滤条件时   显示全部
        if (str == "") {
            // An empty query after trim shows every loaded user.
            filteredUsers.addAll(allUsers)
        } else {
            //用户名称包含过滤字符串   用户手机号包含   车牌包含    都作显示
            for (user in allUsers) {
                // For example, query 88 keeps a user whose plate contains 88 even if the name and
                // phone do not.
                if (user.pkUserName.contains(str) || user.pkUserTel.contains(str) || user.plateNo.contains(str)) {
                    filteredUsers.add(user)
                }
            }
        }

        // Matches are copied out first so that clearing filteredUsers cannot empty the list handed
        // to the sort; the sorted result then refills filteredUsers in place.
        val list = ArrayList<BnDPUser>()
        list.addAll(filteredUsers)
        filteredUsers.clear()
        filteredUsers.addAll(DistanceCalculator.sortUsersByOnlineAndDistance(list))
        adapterSign.notifyDataSetChanged()
    }

    fun loadCount() {

        val param = HashMap<String, Any>()
        if (showValid) {
            param["isShow"] = "Y"
        } else {
            param["isShow"] = "N"
        }

        param["id"] = targetId
        // If getJson returns null no request is sent and the tab counts keep their previous text.
        val web = ApiClient.getInstance()
            .getJson("/ops/pkbill/assign/state/count" , param)

        if (web != null) {
            val observable = web.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseList(BnDPCount::class.java))
            val callback = CountCallback(null, this)
            observable.subscribe(callback)
            addDisposable(callback)
        }


    }

    fun loadUsers() {
        val param = HashMap<String, Any>()
        if (showValid) {
            param["isShow"] = "Y"
        } else {
            param["isShow"] = "N"
        }
        param["id"] = targetId
        param["state"] = currentState
        // The current search text is sent as keyword; when the reply arrives UserListCallback runs
        // searchUsers with the box text again.
        param["keyword"] = getView<ViewClearEditText>(R.id.etScanBill).text.toString().trim()

        val web = ApiClient.getInstance()
            .getJson("/ops/pkbill/assign", param)

        if (web != null) {
            val observable = web.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseObject( BnDPUserTotal::class.java))
            val callback = UserListCallback(null, this)
            observable.subscribe(callback)
            addDisposable(callback)
        }
    }

    /**
     * 获取控件  内部自带缓存 获取过一次的id直接在缓存中拿  减少findViewById的查找次数 但添加了数据一致性问题  使用注意
     *
     * @param viewId 控件的id
     * @param <D>    View 的子类  方便使用时无需二次强转为对应的UI
     * @return 缓存查找并返回view 没有则直接到内存中查找并返回
     */
    fun <D : View?> getView(viewId: Int): D {
        if (viewCache == null) viewCache = HashMap()
        var View = viewCache!![viewId]
        // A miss calls findViewById and stores the result; a null result is stored too, so that id
        // is looked up again next time.
        if (View == null) {
            View = this@DialogDPUser.findViewById(viewId)
            viewCache!![viewId] = View
        }
        // The cast is unchecked, so asking for the wrong type fails where the result is used, not
        // here.
        return View as D
    }

    /**
     * Replaces both user lists with the response, then reapplies the current search text so
     * filteredUsers is filtered and sorted before the adapter redraws.
     */
    class UserListCallback(loadingView: LoadingView?, internal val user: DialogDPUser) :
        BaseObserver<BnDPUserTotal>(loadingView) {
        @SuppressLint("NotifyDataSetChanged")
        override fun onSuccess(bnRsps: BnDPUserTotal) {
            user.filteredUsers.clear()
            user.allUsers.clear()
            // An empty response leaves both lists empty, so the adapter shows nothing.
            if (!bnRsps.list.isEmpty()) {
                user.filteredUsers.addAll(bnRsps.list)
                user.allUsers.addAll(bnRsps.list)
            }

            user.searchUsers(user.getView<ViewClearEditText>(R.id.etScanBill).text.toString().trim())
        }
    }

    /**
     * Refetches list and counts for currentState, resets all three tab titles, counts and
     * underlines to the inactive look, then restyles only the current tab; a state outside the
     * three leaves every tab inactive.
     */
    fun updateTabs() {
        loadUsers()

        loadCount()

        getView<TextView>(R.id.tab_1).setTextColor(resources.getColor(R.color.t_555555))
        getView<TextView>(R.id.tab_2).setTextColor(resources.getColor(R.color.t_555555))
        getView<TextView>(R.id.tab_3).setTextColor(resources.getColor(R.color.t_555555))

        getView<TextView>(R.id.tab_1_num).setTextColor(resources.getColor(R.color.t_555555))
        getView<TextView>(R.id.tab_2_num).setTextColor(resources.getColor(R.color.t_555555))
        getView<TextView>(R.id.tab_3_num).setTextColor(resources.getColor(R.color.t_555555))

        getView<View>(R.id.tab_1_line).visibility = View.GONE
        getView<View>(R.id.tab_2_line).visibility = View.GONE
        getView<View>(R.id.tab_3_line).visibility = View.GONE

        //执行UI变更
        when(currentState)  {
            "ALL" -> {
                getView<TextView>(R.id.tab_1).setTextColor(resources.getColor(R.color.t_303030))
                getView<TextView>(R.id.tab_1_num).setTextColor(resources.getColor(R.color.t_303030))
                getView<View>(R.id.tab_1_line).visibility = View.VISIBLE
            }

            "ON_LINE" -> {
                getView<TextView>(R.id.tab_2).setTextColor(resources.getColor(R.color.t_303030))

                getView<TextView>(R.id.tab_2_num).setTextColor(resources.getColor(R.color.t_303030))

                getView<View>(R.id.tab_2_line).visibility = View.VISIBLE
            }
            "OFFLINE" -> {
                getView<TextView>(R.id.tab_3).setTextColor(resources.getColor(R.color.t_303030))

                getView<TextView>(R.id.tab_3_num).setTextColor(resources.getColor(R.color.t_303030))

                getView<View>(R.id.tab_3_line).visibility = View.VISIBLE
            }
        }

    }

    /**
     * Only stores the state; callers follow it with updateTabs to refetch and restyle.
     */
    fun setState(strFlag: String) {
        this@DialogDPUser.currentState = strFlag
    }

    class CountCallback(loadingView: LoadingView?, internal val user: DialogDPUser) :
        BaseObserver<Any>(loadingView) {
        override fun onSuccess(`object`: Any) {
            updateCounts(`object` as List<BnDPCount>)
        }

        @SuppressLint("NotifyDataSetChanged")
        fun updateCounts(bnRsps: List<BnDPCount>) {

            // An empty list leaves the labels as they were; each item with state ON_LINE, OFFLINE
            // or ALL sets the matching label, e.g. count 12 for OFFLINE shows (12) on tab 3, and
            // other states are ignored.
            if (!bnRsps.isEmpty()) {
                bnRsps.forEach {
                    if (it.state == "ON_LINE") {
                        user.getView<TextView>(R.id.tab_2_num).setText("(" + it.count + ")")

                    }
                    if (it.state == "OFFLINE") {

                        user.getView<TextView>(R.id.tab_3_num).setText("(" + it.count + ")")

                    }
                    if (it.state == "ALL") {

                        user.getView<TextView>(R.id.tab_1_num).setText("(" + it.count + ")")

                    }
                }
            }
        }
    }
}
