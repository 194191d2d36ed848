/*
 * Shows pick-bill tasks so the user can choose one, and returns the chosen task to the caller as a
 * result. A refresh requests RECEIVED tasks, using the bill field's text as the keyword. The
 * refresh runs on open, on the keyboard search action, or on a scan into the focused field.
 * OrderListCallback replaces the shared orders list with the RECEIVED tasks and then requests
 * TORECEIVE tasks. OrderAppendCallback appends those, and reloadOrders then rebuilds the list
 * through DistanceCalculator. A location permission check runs from initConfig.
 */
package net.fenrevia.q5.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import java.io.Serializable
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.callback.LoadingView
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.model.BnInfoUser
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.libroot.ui.view.ViewClearEditText
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterPickMesOrder
import net.fenrevia.q5.model.pram.BnPickOrderPram
import net.fenrevia.q5.model.resp.BnPickOrderRespBean
import net.fenrevia.q5.util.DistanceCalculator
import net.fenrevia.scanninglibrary.ScanCallback
import net.fenrevia.scanninglibrary.ScanHelper
import net.fenrevia.scanninglibrary.SoundPlayer

@Route(path = "/zmrj/DialogPickMesOrder")
class DialogPickMesOrder : BaseActivity() {


    private lateinit var adapterSign: AdapterPickMesOrder
    /**
     * Backing list shared by the adapter and both callbacks. It is changed in place and never
     * reassigned, so every change is followed by notifyDataSetChanged.
     */
    private val orders = ArrayList<BnPickOrderRespBean>()


    private val editorListener: TextView.OnEditorActionListener = object : TextView.OnEditorActionListener {
        override fun onEditorAction(view: TextView, i: Int, event: KeyEvent?): Boolean {
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                // Fires the refresh listener set in initViews, which reloads both task states with
                // the current keyword.
                findViewById<SmartRefreshLayout>(R.id.srlRefreshLoadmore).autoRefresh()
                return true
            }
            return false
        }
    }


    /**
     * Used only for the granted check. The request in checkLocationPermission names the same three
     * permissions in another order.
     */
    private val locationPermissions = arrayOf<String>(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_BACKGROUND_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
    )


    /**
     * Handles the first of the two chained requests. It holds the activity strongly and reaches
     * its private members through the nesting.
     */
    class OrderListCallback( c: LoadingView?, private val order: DialogPickMesOrder) : BaseObserver<List<BnPickOrderRespBean>>(c) {
        @SuppressLint("NotifyDataSetChanged")
        override fun onSuccess(bnRsps: List<BnPickOrderRespBean>) {
            order.orders.clear()
            order.orders.addAll(bnRsps)
            order.adapterSign.notifyDataSetChanged()

            // The second request starts only after the first succeeds, so RECEIVED tasks come
            // first and TORECEIVE tasks follow. The field is read again here, so a keyword edited
            // in between is used for the second half.
            val pram = BnPickOrderPram()
            pram.pkbillTaskState = "TORECEIVE"
            val str = order.findViewById<ViewClearEditText>(R.id.etScanBill).text.toString().trim()
            pram.keyword = str
            order.requestOrderListAppend(pram)

        }
    }

    class OrderAppendCallback( c: LoadingView?, private val order: DialogPickMesOrder) : BaseObserver<List<BnPickOrderRespBean>>(c) {
        @SuppressLint("NotifyDataSetChanged")
        override fun onSuccess(bnRsps: List<BnPickOrderRespBean>) {
            order.orders.addAll(bnRsps)
            order.adapterSign.notifyDataSetChanged()
            // Runs after both halves are in orders, so the distance step sees the combined list.
            order.reloadOrders()
        }
    }


    private fun registerScanner() {
        SoundPlayer.init(this)
        ScanHelper.startScanning(this, object : ScanCallback<String> {
            override fun onResult(result: String?) {
                if(result.isNullOrEmpty()) return

                // Removes every line feed, so "PK001\n" becomes "PK001" before it is used as the
                // keyword.
                val bill = result?.replace("\n", "")
                val etScanBill = findViewById<ViewClearEditText>(R.id.etScanBill)

                // Scans are ignored unless the bill field has focus, so a scan never overwrites
                // the keyword while focus is elsewhere.
                if (etScanBill.isFocused) {
                    findViewById<ViewClearEditText>(R.id.etScanBill).setText(bill)
                    findViewById<SmartRefreshLayout>(R.id.srlRefreshLoadmore).autoRefresh()
                }

            }
        })
    }

    /**
     * Replaces orders with the list DistanceCalculator returns for it, but only when that list is
     * non-empty. With an empty result, nothing is cleared and nothing is added, so the three
     * original orders stay as they were.
     */
    private fun reloadOrders() {
        val tasks = DistanceCalculator.calculatePickDistances(orders)
        if (!tasks.isEmpty()) {
            this.orders.clear()
        }
        this.orders.addAll(tasks)
        adapterSign.notifyDataSetChanged()
    }

    override fun initConfig() {
        ARouter.getInstance().inject(this)

        checkLocationPermission()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_deliver_order
    }

    override fun initViews() {
        ARouter.getInstance().inject(this)

        // Built over orders, the same list the callbacks clear and fill.
        adapterSign = AdapterPickMesOrder(orders)
        adapterSign.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
                val obj = Intent()
                // Position i indexes orders directly, matching the adapter's list. The caller
                // reads the chosen task from the "data" extra.
                obj.putExtra("data", orders[i] as Serializable)
                // 设置结果，呼叫 onActivityResult 的回调
                setResult(RESULT_OK, obj)
                finish()
            }
        })
        findViewById<RecyclerView>(R.id.rvSignLog).setLayoutManager(LinearLayoutManager(this))
        findViewById<RecyclerView>(R.id.rvSignLog).adapter = adapterSign

        findViewById<SmartRefreshLayout>(R.id.srlRefreshLoadmore).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                loadReceivedOrders()
                // The refresh indicator is closed right away, without waiting for either request
                // to finish.
                findViewById<SmartRefreshLayout>(R.id.srlRefreshLoadmore).finishRefresh(true)
            }

        })
        // Fires onRefresh once on open, so the list loads without user action.
        findViewById<SmartRefreshLayout>(R.id.srlRefreshLoadmore).autoRefresh();

        findViewById<ViewClearEditText>(R.id.etScanBill).setOnEditorActionListener(editorListener)
        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.im_sd), object : Callback {
            override fun call() {
                finish()
            }
        })

        registerScanner()
    }


    fun loadReceivedOrders() {
        val pram = BnPickOrderPram()
        pram.pkbillTaskState = "RECEIVED"
        val str = findViewById<ViewClearEditText>(R.id.etScanBill).text.toString().trim()
        pram.keyword = str
        requestOrderList(pram)
    }


    /**
     * Both request methods call the same endpoint and differ only in the callback: this one
     * replaces the list and then chains the append. When getJson returns null, nothing is sent.
     * The callback is handed to addDisposable after subscribing.
     */
    fun requestOrderList(pram: BnPickOrderPram) {
        val obj =
            ApiClient.getInstance().getJson("/ops/pkbillTask/list", pram)
        if (obj != null) {
            val callback = OrderListCallback(null, this)
            obj.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseList(BnPickOrderRespBean::class.java))
                .subscribe(callback)
            addDisposable(callback)
        }
    }

    fun requestOrderListAppend(pram: BnPickOrderPram) {
        val obj =
            ApiClient.getInstance().getJson("/ops/pkbillTask/list", pram)
        if (obj != null) {
            val callback = OrderAppendCallback(null, this)
            obj.compose(RxTransformers.ioToMain())
                .compose(RxTransformers.parseList(BnPickOrderRespBean::class.java))
                .subscribe(callback)
            addDisposable(callback)
        }
    }


    fun checkLocationPermission() {

        // 检查是否已获取所有必要权限
        if (!XXPermissions.isGranted(this, locationPermissions)) {
            // Shown only while any of the three permissions is missing.
            showDismissDialog(
                "提示",
                "需要获取精准定位权限，用于实时定位车辆位置，制定行车路线图，定位数据不会另作他用，不会使用获取的WIFI SSID，不会使用读取基站信息。",
                "拒绝",
                "允许",
                object:
                    DialogInterface.OnClickListener {
                    override fun onClick(
                        di: DialogInterface,
                        i: Int
                    ) {
                        XXPermissions.with(this@DialogPickMesOrder)
                            .permission(
                                Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION
                            )
                            .request(PermissionGrantedCallback)
                        // Stores status 2 for the user under userNo + "status" right after
                        // starting the request, without waiting for its result.
                        // PermissionGrantedCallback writes the same entry on grant.
                        val user: BnInfoUser = ApiClient.getInfoUser()
                        val userNo = user.userNo
                        CacheManager.getInstance().put(userNo + "status", 2)

                    }
                })
        }
    }

    /**
     * A singleton object with no reference to the activity. It writes the cache entry whatever
     * allGranted is.
     */
    private object PermissionGrantedCallback : OnPermissionCallback {
        override fun onGranted(
            permissions: List<String?>,
            allGranted: Boolean
        ) {
            val user: BnInfoUser = ApiClient.getInfoUser()
            val userNo = user.userNo
            CacheManager.getInstance().put(userNo + "status", 2)

        }
    }


}
