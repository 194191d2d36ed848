/*
 * Shows a searchable list of members and returns the one the user taps to the caller. initViews
 * wires the list, the keyboard search action and the close button, then loads once. Each search
 * reads the text field, turns a fixed set of parameters plus that text into a query string with
 * buildQueryString, and requests /mms/member/calltable. VipSubscriber refills vipList, which backs
 * the adapter, and redraws it. A tap puts the chosen BnVip under "data" with RESULT_OK and
 * finishes.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter

import kotlinx.android.synthetic.main.activity_vip.*

import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterVip
import net.fenrevia.q5.model.resp.BnVip

@Route(path = "/zmrj/DialogVip")
class DialogVip : BaseActivity() {

    /**
     * Backing list handed to AdapterVip; VipSubscriber clears and refills this same instance so
     * the adapter shows the new rows.
     */
    private val vipList = ArrayList<BnVip>()
    private lateinit var adapterSign: AdapterVip
    override fun getLayoutId(): Int {
        return R.layout.activity_vip
    }

    override fun initConfig() {
        ARouter.getInstance().inject(this)
    }

    override fun initViews() {
        ARouter.getInstance().inject(this)
        adapterSign = AdapterVip(vipList)
        // position indexes vipList directly, which lines up with the adapter's rows because the
        // adapter was built over this list.
        adapterSign.setOnItemClickListener{adapter, view, position->
            val intent = Intent()
            intent.putExtra("data", vipList[position])
            setResult(RESULT_OK, intent)
            finish()
        }
        rvSignLog.layoutManager = LinearLayoutManager(this)
        rvSignLog.adapter = adapterSign
        etScanBill.setOnEditorActionListener(editorActionListener)

        ViewUtils.setOnClick(im_sd, object : Callback {
            override fun call() {
                finish()
            }

        })

        // The first load runs with whatever the field holds, usually blank, so the request carries
        // queryVal= with an empty value.
        search()
    }

    private val editorActionListener = object : TextView.OnEditorActionListener {
        override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
            // Only the keyboard search action reloads and is consumed; any other action returns
            // false and keeps its default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search()
                return true
            }
            return false
        }
    }
    /**
     * Emits one key=value pair per array element, in the map's insertion order, joined by &;
     * values go in through toString. Example: queryParams with two entries gives
     * queryParams=membership_account&queryParams=membership_name, checkPage gives checkPage=true.
     * An empty map gives "".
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

        val url = "/mms/member/calltable?" + queryString
        // All parameters travel in the URL and p is sent empty. If getJson returns null, no
        // request is made. ioToMain is applied before parseList, and the result is observed by a
        // VipSubscriber with no loading view.
        ApiClient.getInstance().getJson(url, p)
            ?.compose(RxTransformers.ioToMain())
            ?.compose(RxTransformers.parseList(BnVip::class.java))
            ?.let {

                VipSubscriber(null,this).apply {
                    it.subscribeWith(this)
                    addDisposable(this)
                }
            }
    }
    class VipSubscriber(loadingView: LoadingView?, private val vip: DialogVip) : BaseObserver<Any?>(loadingView) {
        override fun onSuccess(o: Any?) {
            @Suppress ("UNCHECKED_CAST")
            // The cast is unchecked: it assumes parseList delivered a list of BnVip, and the
            // elements are not verified here.
            updateVips(o as List<BnVip>)
        }

        @SuppressLint ("NotifyDataSetChanged")
        fun updateVips(bnRsps: List<BnVip>) {
            vip.vipList.clear()
            vip.vipList.addAll(bnRsps)
            vip.adapterSign.notifyDataSetChanged()
        }
    }
}
