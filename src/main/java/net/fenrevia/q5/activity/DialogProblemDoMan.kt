/*
 * Lets the user pick an employee and returns the choice to the caller. On open it shows the title,
 * name and code passed through ARouter. It then requests the org_emp table once and stores the
 * reply in both allUsers and filteredUsers. Typing, or the keyboard search action, narrows
 * filteredUsers from allUsers in memory without a new request. The adapter is built over
 * filteredUsers, so each change ends with notifyDataSetChanged and an update of the empty-state
 * view.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.io.Serializable
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.libroot.ui.view.ViewClearEditText
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterProblemDoMan
import net.fenrevia.q5.model.pram.BnCallTabPram
import net.fenrevia.q5.model.resp.BnEmpUser

@Route(path = "/zmrj/DialogProblemDoMan")
class DialogProblemDoMan : BaseActivity() {

    private lateinit var adapterSign: AdapterProblemDoMan
    /**
     * Filled by ARouter injection from the route's extras. It stays empty when the caller passes
     * nothing for that key.
     */
    @JvmField
    @Autowired(name = "title")
    var title: String = ""
    @JvmField
    @Autowired(name = "name")
    var name: String = ""
    @JvmField
    @Autowired(name = "code")
    var code: String = ""

    private val allUsers = ArrayList<BnEmpUser>() // 存储所有员工数据
    private val filteredUsers = ArrayList<BnEmpUser>() // 用于显示的搜索结果

    private val editorListener = object : TextView.OnEditorActionListener {
        override fun onEditorAction(view: TextView, i: Int, event: KeyEvent?): Boolean {
            // Gives the same result as the text watcher, which already filters on every keystroke.
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                // 执行搜索操作
                filterUsers(findViewById<ViewClearEditText>(R.id.etScanBill).text.toString().trim())
                return true
            }
            return false
        }
    }

    override fun initConfig() {
        ARouter.getInstance().inject(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_problem_do_man
    }

    override fun initViews() {
        // 设置标题和其他信息
        findViewById<TextView>(R.id.da_title).text = title
        findViewById<TextView>(R.id.tvName).text = name
        findViewById<TextView>(R.id.tvCode).text = code

        // 初始化ARouter和RecyclerView
        ARouter.getInstance().inject(this)

        adapterSign = AdapterProblemDoMan(filteredUsers)
        adapterSign.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
                val obj = Intent()
                // Position i indexes filteredUsers, the list the adapter shows, so a pick after
                // filtering returns the employee that was visible.
                obj.putExtra("data", filteredUsers[i] as Serializable)
                setResult(RESULT_OK, obj)
                finish()
            }
        })

        findViewById<RecyclerView>(R.id.rvSignLog).setLayoutManager(LinearLayoutManager(this))
        findViewById<RecyclerView>(R.id.rvSignLog).adapter = adapterSign

        // 设置输入框监听器
        findViewById<ViewClearEditText>(R.id.etScanBill).setOnEditorActionListener(editorListener)
        // 设置实时监听
        findViewById<ViewClearEditText>(R.id.etScanBill).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 实时过滤逻辑
                filterUsers(findViewById<ViewClearEditText>(R.id.etScanBill).text.toString().trim())
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.im_sd), object : Callback {
            override fun call() {
                finish()
            }
        })

        // 加载所有员工数据
        searchUsers()
    }

    /**
     * Rebuilds filteredUsers from allUsers on each call rather than narrowing the previous result,
     * so deleting characters widens the list again. An empty keyword restores everyone. Otherwise
     * an employee is kept when userName or userNo contains the keyword, case-sensitively: keyword
     * "12" keeps userNo "E1203".
     */
    @SuppressLint("NotifyDataSetChanged")
    fun filterUsers(keyword: String) {
        filteredUsers.clear()
        if (keyword.isEmpty()) {
            filteredUsers.addAll(allUsers)
        } else {
            allUsers.forEach { user ->
                // 根据员工名称或ID进行过滤
                if (user.userName.contains(keyword) || user.userNo.contains(keyword)) {
                    filteredUsers.add(user)
                }
            }
        }

        // The empty-state view shows when nothing matches, including when no employees were
        // loaded.
        if (filteredUsers.isNotEmpty()){
            findViewById<LinearLayout>(R.id.ivRefreshEmpty).visibility = View.GONE
        }else{
            findViewById<LinearLayout>(R.id.ivRefreshEmpty).visibility = View.VISIBLE
        }
        adapterSign.notifyDataSetChanged()
    }

    /**
     * Replaces both lists with the server reply. The text already in the field is not reapplied,
     * so the full list shows until the next edit or search.
     */
    class EmpListCallback(c: LoadingView?, private val man: DialogProblemDoMan) : BaseObserver<List<BnEmpUser>>(c) {
        @SuppressLint("NotifyDataSetChanged")
        override fun onSuccess(bnRsps: List<BnEmpUser>) {
            // 保存原始数据
            man.filteredUsers.clear()
            man.filteredUsers.addAll(bnRsps)
            man.allUsers.clear()
            man.allUsers.addAll(bnRsps)
            man.adapterSign.notifyDataSetChanged()

            if (man.filteredUsers.isNotEmpty()){
                man.findViewById<LinearLayout>(R.id.ivRefreshEmpty).visibility = View.GONE
            }else{
                man.findViewById<LinearLayout>(R.id.ivRefreshEmpty).visibility = View.VISIBLE
            }
        }
    }

    fun searchUsers() {
        val pram = BnCallTabPram()
        val str = findViewById<ViewClearEditText>(R.id.etScanBill).text.toString().trim()
        pram.queryVal = str
        requestEmpList()
    }

    /**
     * Requests the whole org_emp table, sending only tableName; narrowing by keyword happens
     * locally in filterUsers. When getJson returns null, nothing is sent and the list stays empty.
     */
    fun requestEmpList() {
        val param: MutableMap<String?, String?> = HashMap()
        param["tableName"] = "org_emp"
        val `object` = ApiClient.getInstance().getJson("/org/emp/calltable", param)
        if (`object` != null) {
            val callback = EmpListCallback(null, this)
            // subscribeWith returns the callback, which is then handed to addDisposable.
            `object`.compose(RxTransformers.ioToMain()).compose(RxTransformers.parseList(BnEmpUser::class.java))
                .subscribeWith(callback)
            addDisposable(callback)
        }
    }
}
