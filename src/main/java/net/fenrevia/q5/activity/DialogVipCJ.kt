/*
 * Shows a searchable member list with single selection, pre-checks the member passed in, and
 * returns the confirmed choice. ARouter injects vip before the first load. The list, search flow
 * and query building match DialogVip, but VipSubscriber also checks the rows whose id matches vip.
 * Taps only change isCheck through the adapter's action listener. The confirm button reads the
 * checked row back out of vipList and returns it under "data" with RESULT_OK.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter

import kotlinx.android.synthetic.main.activity_vip_cj.*

import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterVipCJ
import net.fenrevia.q5.adapter.ItemActionListener
import net.fenrevia.q5.model.resp.BnVip

@Route(path = "/zmrj/DialogVipCJ")
class DialogVipCJ : BaseActivity() {
    private val vipList = ArrayList<BnVip>()
    private lateinit var adapterSign: AdapterVipCJ

    /**
     * The injector replaces this with the BnVip from the "vip" extra; after each load it is the
     * member that gets pre-checked.
     */
    @JvmField
    @Autowired(name = "vip")
    var vip = BnVip()

    override fun getLayoutId(): Int {
        return R.layout.activity_vip_cj
    }

    override fun initConfig() {
        ARouter.getInstance().inject(this)
    }

    override fun initViews() {
        ARouter.getInstance().inject(this)
        adapterSign = AdapterVipCJ(vipList, object:ItemActionListener{
            // Single selection: tapping the checked item clears it, any other item becomes the only checked one
            @SuppressLint("NotifyDataSetChanged")
            override fun onItemAction(type: String, position: Int) {
                // Example with rows A (checked) and B: tapping A leaves nothing checked, while
                // tapping B clears A and checks B. The type argument is not read.
                if (vipList[position].isCheck) {
                    for (bnVip in vipList) {
                        bnVip.isCheck = false
                    }
                } else {
                    for (bnVip in vipList) {
                        bnVip.isCheck = false
                    }
                    // After the clearing loop this flag is false, so the toggle always sets it to
                    // true.
                    vipList[position].isCheck = !vipList[position].isCheck
                }
                // A full redraw, because up to two rows change state.
                adapterSign.notifyDataSetChanged()
            }

        })

        rvSignLog.layoutManager = LinearLayoutManager(this)
        rvSignLog.adapter = adapterSign
        etScanBill.setOnEditorActionListener(editorActionListener)
        ViewUtils.setOnClick(im_sd, object : Callback {
            override fun call() {
                finish()
            }

        })
        ViewUtils.setOnClick(btConform, object : Callback {
            override fun call() {
                var vip = BnVip()
                // Keeps the last checked row in list order. With nothing checked, a new empty
                // BnVip() is returned with RESULT_OK rather than cancelling.
                for (bnVip in vipList) {
                    if (bnVip.isCheck) {
                        vip = bnVip
                    }
                }
                val intent = Intent()
                intent.putExtra("data", vip)
                setResult(RESULT_OK, intent)
                finish()
            }

        })
        search()
    }

    /**
     * Only the keyboard search action reloads and is consumed; other actions return false so their
     * default handling goes on.
     */
    private val editorActionListener =  TextView.OnEditorActionListener{
        view, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search()
                return@OnEditorActionListener true
            }
            return@OnEditorActionListener false

    }

    /**
     * Pairs each key with every element of its array as key=value, in insertion order, joined by
     * &. For example, "isusing" to arrayOf("Y") adds isusing=Y, and a blank search field adds
     * queryVal=.
     */
    fun buildQueryString(params: Map<String, Array<out Any>>): String {
        val queryString = StringBuilder()
        for ((key, values) in params) {
            for (value in values) {
                if (queryString.isNotEmpty()) {
                    queryString.append("&")
                }
                queryString.append(key)
                queryString.append("=")
                queryString.append(value)
            }
        }
        return queryString.toString()
    }

    fun search() {
        requestVipList()
    }

    fun requestVipList() {
        val p = HashMap<String, Any>()
        // 将查询参数和值封装成Map对象
        val queryParams = mapOf(

            "queryParams" to arrayOf("membership_account", "membership_name"),
            "tableName" to arrayOf("mms_membership_enable"),
            "dataTableName" to arrayOf("mms_membership"),
            "queryEntityType" to arrayOf("init"),
            "checkPage" to arrayOf( true),
            "isusing" to arrayOf("Y"),
            "queryVal" to arrayOf(etScanBill.text.toString().trim())

            )
        // 构建查询字符串
        val queryString = buildQueryString(queryParams)

        // The query string carries every parameter and p stays empty. If getJson returns null, no
        // request is sent.
        val url = "/mms/member/calltable?" + queryString
        ApiClient.getInstance().getJson(url, p)
            ?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.parseList(BnVip::class.java))
            ?.let {

                VipSubscriber(null,this).apply {
                    it.subscribe(this)
                    addDisposable(this)
                }
            }
    }

    class VipSubscriber(loadingView: LoadingView?, private val cj: DialogVipCJ) : BaseObserver<Any?>(loadingView) {
        override fun onSuccess(o: Any?) {
            @Suppress ("UNCHECKED_CAST")
            updateVips(o as List<BnVip>)
        }

        @SuppressLint ("NotifyDataSetChanged")
        fun updateVips(bnRsps: List<BnVip>) {
            // vipList is the list the adapter was built over, so it is refilled in place. Each
            // load therefore drops any selection made by tapping, and only the pre-check below
            // remains.
            cj.vipList.clear()
            cj.vipList.addAll(bnRsps)
            // Pre-check the member that was passed in
            for (bnVip in cj.vipList) {
                // Rows are compared by id because parsed rows are new objects; every row with that
                // id gets checked.
                if (bnVip.id == cj.vip.id) {
                    bnVip.isCheck = true
                }
            }
            cj.adapterSign.notifyDataSetChanged()
        }
    }
}
