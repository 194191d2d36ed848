/*
 * Shows a paged, searchable list of addresses and hands the tapped one back to the caller as the
 * "data" extra with RESULT_OK. A refresh resets pageNum to 1 and hasNextPage, then requestAddrList
 * sends the page, size, membershipId and search text. LoadAddrListCallback writes the results back
 * into addrList, hasNextPage and the adapter, so those fields are shared state between this
 * activity and the callbacks. The row actions toggle an address's state or delete it. Their
 * callbacks call autoRefresh on success, which reloads the list from page one. adapterSign is
 * built in initViews before the first autoRefresh, so it exists before any list response can
 * arrive.
 */
package net.fenrevia.q5.activity

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_add_sign_temp.*
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterChooseAddr
import net.fenrevia.q5.adapter.ItemActionListener
import net.fenrevia.q5.model.resp.BnAddr
import net.fenrevia.q5.model.resp.BnAddrTotal

/**
 * 选择地址
 */
@Route(path = "/zmrj/DialogPickAddr")
class DialogPickAddr : BaseActivity() {
    /**
     * ARouter's inject fills this from the route extra named "id". It is sent as membershipId with
     * every list request.
     */
    @JvmField
    @Autowired(name = "id")
    var membershipId = 0

    /**
     * 适配器
     */
    internal lateinit var adapterSign: AdapterChooseAddr


    /**
     * 地址列表
     */
    internal val addrList = java.util.ArrayList<BnAddr>()

    /**
     * 第几页
     */
    internal var pageNum = 1

    /**
     * 页大小
     */
    private val pageSize = 20

    /**
     * 是否有下一页
     */
    var hasNextPage = true

    /**
     * 点击搜索之后，更新列表
     */
    private val editorActionListener = object : TextView.OnEditorActionListener {
        // Only the keyboard's search action is consumed: it reloads the list from page one, using
        // the current box text as the filter. Other actions return false, so their default
        // handling still applies.
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                srlRefreshLoadmore.autoRefresh()
                return true
            }
            return false
        }
    }

    /**
     * 注入路由参数
     */
    override fun initConfig() {
        ARouter.getInstance().inject(this)
    }

    /**
     * 初始化页面数据
     */
    override fun initViews() {
        ARouter.getInstance().inject(this)
        // A refresh resets paging, so the list callback sees pageNum 1 and clears addrList before
        // adding the new page.
        srlRefreshLoadmore.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                hasNextPage = true
                pageNum = 1
                requestAddrList()
                srlRefreshLoadmore.finishRefresh(true)
            }
        })
        srlRefreshLoadmore.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // When the last response reported no next page, nothing is requested and pageNum
                // stays unchanged.
                if (hasNextPage) {
                    pageNum++
                    requestAddrList()
                    srlRefreshLoadmore.finishLoadMore(true)
                }
            }

        })

        // Action type "1" flips the item's state: "Y" sends "N", and any other value sends "Y".
        // Type "2" deletes the item by its id.
        adapterSign = AdapterChooseAddr(addrList, object : ItemActionListener {
            override fun onItemAction(type: String, position: Int) {
                if (type == "1") {
                    val state: String = if (addrList[position].state == "Y") "N" else "Y"
                    updateAddrState(addrList[position].id, state)
                }
                if (type == "2") {
                    deleteAddr(addrList[position].id)
                }
            }
        })
        // Tapping a row returns that address to the caller and closes the picker.
        adapterSign.setOnItemClickListener { adapter, view, position ->
            val intent = Intent()
            intent.putExtra("data", addrList[position])
            setResult(Activity.RESULT_OK, intent)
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
        // The first load goes through the refresh listener, so it takes the same reset path as a
        // pull-to-refresh.
        srlRefreshLoadmore.autoRefresh()
    }

    /**
     * 请求地址列表
     */
    fun requestAddrList() {
        val map = HashMap<String, Any>()
        map["pageNum"] = pageNum
        map["pageSize"] = pageSize
        map["membershipId"] = membershipId
        // The trimmed search text is sent under the key pkCompany.
        map["pkCompany"] =  etScanBill.text.toString().trim()
        val observable =
            ApiClient.getInstance().getJson("/ops/pkMembership/list", map)?.compose(RxTransformers.ioToMain())?.compose(
                RxTransformers.parseObject(BnAddrTotal::class.java))
        // When getJson yields null, no request is made and the list stays as it is.
        if (observable != null) {
            val callback = LoadAddrListCallback(
                null,
                this
            )
            observable.subscribe(callback)
            // The observer is registered through addDisposable so the activity can dispose the
            // subscription.
            addDisposable(callback as Disposable)
        }
    }

    /**
     * 启用禁用物流地址
     */
    fun updateAddrState(id: Int, state: String) {
        val map = HashMap<String, Any>()
        map["id"] = id
        map["state"] = state
        // Sends the new state with a PUT. On success, UpdateAddrStateCallback triggers a refresh
        // so the row shows the changed state.
        val observable =
            ApiClient.getInstance().putJson("/ops/pkMembership/sort", map)?.compose(RxTransformers.ioToMain())?.compose(RxTransformers.toBaseResponse())
        if (observable != null) {
            val callback = UpdateAddrStateCallback(
                null,
                this
            )
            observable.subscribe(callback)
            addDisposable(callback as Disposable)
        }
    }

    /**
     * 删除物流地址
     */
    fun deleteAddr(id: Int) {
        val map = HashMap<String, Any>()
        map["id"] = id
        // The id goes both in the path and in the body map. On success, DeleteAddrCallback
        // triggers a refresh.
        val observable =
            ApiClient.getInstance().deleteJson("/ops/pkMembership/$id", map)?.compose(RxTransformers.ioToMain())?.compose(RxTransformers.toBaseResponse())
        if (observable != null) {
            val callback = DeleteAddrCallback(
                null,
                this
            )
            observable.subscribe(callback)
            addDisposable(callback as Disposable)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_sign_temp
    }


}
