/*
 * Shows a searchable, multi-select list of employees and returns the chosen ones to the caller.
 * The routed extras fill the header and the preselected checkedUsers. The full employee table is
 * then fetched into allUsers and filteredUsers, and entries whose userId matches checkedUsers
 * start checked. Typing narrows filteredUsers from allUsers, and row taps and the select-all box
 * set isCheck on visible rows and copy it into allUsers by userId. Confirming returns every
 * checked entry of allUsers in the "data" extra.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import io.reactivex.disposables.Disposable
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.libroot.ui.view.ViewClearEditText
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterProblemDoTZ
import net.fenrevia.q5.adapter.ItemActionListener
import net.fenrevia.q5.model.pram.BnCallTabPram
import net.fenrevia.q5.model.resp.BnEmpUser

@Route(path = "/zmrj/DialogProblemDoTongzhi")
class DialogProblemDoTongzhi : BaseActivity() {
    @JvmField
    @Autowired(name = "title")
    var title: String = ""

    @JvmField
    @Autowired(name = "name")
    var personName: String = ""

    @JvmField
    @Autowired(name = "code")
    var personCode: String = ""

    /**
     * Preselected users from the caller. Only their userId is compared when pre-checking, and the
     * list is cleared and refilled on confirm.
     */
    @JvmField
    @Autowired(name = "checkList")
    var checkedUsers: ArrayList<BnEmpUser> = ArrayList()

    /**
     * The same list instance is given to the adapter, so it is changed in place and each change is
     * followed by notifyDataSetChanged.
     */
    var filteredUsers: ArrayList<BnEmpUser> =  ArrayList()
    /**
     * Every loaded employee, whatever the filter; it is the source for filtering and for the
     * confirmed result.
     */
    private val allUsers: ArrayList<BnEmpUser> =  ArrayList<BnEmpUser>()
    private lateinit var adapter: AdapterProblemDoTZ

    /**
     * Only the keyboard search action is consumed; it filters on the trimmed text.
     */
    private val editorActionListener = TextView.OnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            val etScanBill = findViewById<ViewClearEditText>(R.id.etScanBill)
            val query = etScanBill.text.toString()
            filterUsers(query.trim())
            return@OnEditorActionListener true
        }
        return@OnEditorActionListener false
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_problem_do_tongzhi
    }

    override fun initConfig() {
        ARouter.getInstance().inject(this)
    }

    override fun initViews() {
        findViewById<TextView>(R.id.da_title).text = title
        findViewById<TextView>(R.id.tvName).text = personName
        findViewById<TextView>(R.id.tvCode).text = personCode
        ARouter.getInstance().inject(this)

        // pos indexes filteredUsers, not allUsers, and the action string is ignored: each callback
        // toggles that row.
        adapter = AdapterProblemDoTZ(filteredUsers, object : ItemActionListener {
            override fun onItemAction(action: String, pos: Int) {
                filteredUsers[pos].isCheck = !filteredUsers[pos].isCheck
                // After loading, both lists hold the same objects, so the toggle already shows in
                // allUsers; this loop also updates any other entry with the same userId.
                allUsers.forEach { item->
                    if (filteredUsers[pos].userId == item.userId) {
                        item.isCheck = filteredUsers[pos].isCheck
                    }
                }

                updateCheckAll()
                adapter.notifyDataSetChanged()
            }
        })
        findViewById<RecyclerView>(R.id.rvSignLog).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvSignLog).adapter = adapter

        findViewById<ViewClearEditText>(R.id.etScanBill).setOnEditorActionListener(editorActionListener)
        findViewById<ViewClearEditText>(R.id.etScanBill).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // Refilters on every keystroke, so clearing the field restores the full list.
            override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {
                val etScanBill = findViewById<ViewClearEditText>(R.id.etScanBill)
                val query = etScanBill.text.toString()
                filterUsers(query.trim())
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.im_sd), object : Callback {
            override fun call() {
                finish()
            }
        })

        searchEmployees()

        // Only the visible rows are set, and each change is copied into allUsers by userId, so
        // hidden users keep their state. Example: the filter shows B out of A and B, and A is
        // checked; checking all leaves both A and B checked.
        findViewById<CheckBox>(R.id.ckAll).setOnClickListener {
            allChecked = !allChecked
            val ckAll = findViewById<CheckBox>(R.id.ckAll)
            ckAll.setChecked(allChecked)
            if (findViewById<CheckBox>(R.id.ckAll).isChecked) {
                filteredUsers.forEach { item->
                    item.isCheck = true
                }
                filteredUsers.forEach { item1->
                    allUsers.forEach { item->
                        if (item1.userId == item.userId) {
                            item.isCheck = true
                        }
                    }
                }
            } else {
                filteredUsers.forEach { item->
                    item.isCheck = false
                }
                filteredUsers.forEach { item->
                    allUsers.forEach { item1 ->
                        if (item.userId == item1.userId) {
                            item1.isCheck = false
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged()
        }

        ViewUtils.setOnClick(findViewById<Button>(R.id.btConform), object : Callback {
            override fun call() {
                // Rebuilt from allUsers, so selections hidden by the current filter are still
                // returned.
                checkedUsers.clear()
                allUsers.forEach {
                    if (it.isCheck) {
                        checkedUsers.add(it)
                    }
                }
                val data = Intent()
                data.putExtra("data", checkedUsers)
                setResult(Activity.RESULT_OK, data)
                finish()
            }

        })
    }

    /**
     * Holds the select-all state between clicks; updateCheckAll keeps it in step with the box.
     */
    var allChecked = false
    private fun updateCheckAll() {
        // all returns true on an empty list, so the box shows checked when the filter matches
        // nothing.
        findViewById<CheckBox>(R.id.ckAll).isChecked = filteredUsers.all { it.isCheck }
        allChecked=findViewById<CheckBox>(R.id.ckAll).isChecked
    }

    @SuppressLint("NotifyDataSetChanged")
    fun filterUsers(q: String) {
        filteredUsers.clear()
        if (q == "") {
            filteredUsers.addAll(allUsers)
        } else {
            // Case-sensitive substring match against either the name or the employee number.
            filteredUsers.addAll(allUsers.filter { it.userName.contains(q) || it.userNo.contains(q) })
        }

        if (filteredUsers.isNotEmpty()) {
            findViewById<LinearLayout>(R.id.ivRefreshEmpty).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ivRefreshEmpty).visibility = View.VISIBLE
        }

        adapter!!.notifyDataSetChanged()
        // Runs after the list changes, so the select-all box reflects only the rows now shown.
        updateCheckAll()
    }

    fun searchEmployees() {
        val pram = BnCallTabPram()
        val etScanBill = findViewById<ViewClearEditText>(R.id.etScanBill)
        val query = etScanBill.text.toString()
        pram.queryVal = query.trim()
        loadEmployees()
    }

    fun loadEmployees() {
        // Only the table name is sent; the search text is not part of this request.
        val params: MutableMap<String, String> = HashMap()
        params["tableName"] = "org_emp"
        ApiClient.getInstance().getJson("/org/emp/calltable", params)?.let {
            val callback = EmployeeLoadCallback(null, this)
            it.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseList<BnEmpUser>(BnEmpUser::class.java))
                .subscribeWith(callback)
            // Registered through addDisposable along with the activity's other subscriptions.
            addDisposable(callback as Disposable)
        }
    }

    /**
     * Receives the parsed list on the main thread through ioToMain and writes it into the
     * activity; it has no loading view.
     */
    class EmployeeLoadCallback(c: LoadingView?, private var tongzhi: DialogProblemDoTongzhi?) :
        BaseObserver<List<BnEmpUser>>(c) {
        override fun onSuccess(bnRsps: List<BnEmpUser>) {
            onEmployeesLoaded(bnRsps)
        }

        @SuppressLint("NotifyDataSetChanged")
        private fun onEmployeesLoaded(bnRsps: List<BnEmpUser>) {

            // Both lists are replaced with the response objects, so text typed before the response
            // arrives is not applied until the next change.
            tongzhi!!.filteredUsers.clear()
            tongzhi!!.filteredUsers.addAll(bnRsps)

            tongzhi!!.allUsers.clear()
            tongzhi!!.allUsers.addAll(bnRsps)

            // pre-check the users that were passed in as already selected
            tongzhi!!.allUsers.forEach {
                // Example: checkedUsers holds userId 7 and the response has 7 and 9, so only 7
                // starts checked; every pair is compared.
                tongzhi!!.checkedUsers.forEach { item->
                    if (it.userId == item.userId) {
                        it.isCheck = true
                    }
                }
            }

            tongzhi!!.adapter!!.notifyDataSetChanged()

            // Shows the empty-state view when the server returns no employees.
            if (tongzhi!!.filteredUsers.isNotEmpty()) {
                tongzhi!!.findViewById<LinearLayout>(R.id.ivRefreshEmpty).visibility = View.GONE
            } else {
                tongzhi!!.findViewById<LinearLayout>(R.id.ivRefreshEmpty).visibility = View.VISIBLE
            }
        }
    }
}
