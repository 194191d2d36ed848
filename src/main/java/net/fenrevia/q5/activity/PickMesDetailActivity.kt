/*
 * Shows one pickup bill's detail screen and drives its workflow actions through
 * PickOrderViewModel. bindViewModel starts loadOrderDetail, loadTaskDetail and loadDriverList, and
 * each LiveData observer then fills the shared lists and views. The orderDetail observer sets
 * pkbillId and createBillList and chains loadOrderInfo, whose orderInfo result becomes the order
 * rows, while taskDetail fills pickupBillList and stamps its task state onto those rows. Buttons
 * and dialogs call further view-model actions or open routed screens with request codes 1000 to
 * 1003, and the status observers and onActivityResult answer by reloading the detail. Several
 * handlers read pkbillId, createBillList[0] or pickupBillList[0], so they depend on the matching
 * response having arrived at least once.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.tencent.map.geolocation.TencentLocationUtils
import java.text.SimpleDateFormat
import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.libroot.callback.Callback
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterCreateImg
import net.fenrevia.q5.adapter.AdapterDetailImg
import net.fenrevia.q5.adapter.AdapterPickDetailOrder
import net.fenrevia.q5.adapter.ItemActionListener
import net.fenrevia.q5.dialog.DriverDialog
import net.fenrevia.q5.dialog.DriverListener
import net.fenrevia.q5.dialog.ListDialog
import net.fenrevia.q5.dialog.ListSelectListener
import net.fenrevia.q5.dialog.PickTrackDialog
import net.fenrevia.q5.dialog.SignInTimeDialog
import net.fenrevia.q5.dialog.TimeSlotCallback
import net.fenrevia.q5.model.pram.BnTransPram
import net.fenrevia.q5.model.pram.BnUpImgFilePram
import net.fenrevia.q5.model.resp.BnDriver
import net.fenrevia.q5.model.resp.BnPickMesTrack
import net.fenrevia.q5.model.resp.BnPickOrderDetailResp
import net.fenrevia.q5.model.resp.BnPickOrderRespBean
import net.fenrevia.q5.model.resp.BnPickOrderRespListBean
import net.fenrevia.q5.model.resp.BnSimpleTable
import net.fenrevia.q5.model.resp.BnSimpleTableBean
import net.fenrevia.q5.util.CalenderUtils
import net.fenrevia.q5.util.MapAppDetector
import net.fenrevia.q5.util.MapLauncher
import net.fenrevia.q5.viewmodel.PickOrderViewModel

/**
 * Registered under this route path so other screens can open it through ARouter, passing the bill
 * in the "bean" extra.
 */
@Route(path = "/zmrj/PickMesDetailActivity")
class PickMesDetailActivity : ViewModelActivity<PickOrderViewModel>() {
    override fun getLayoutId() = R.layout.activity_pick_mes_detail

    /**
     * Built once in bindViewModel over orderList; its item callbacks use the row position to index
     * orderList.
     */
    lateinit var orderAdapter: AdapterPickDetailOrder
    /**
     * Recreated on every imageList emission, so it is only assigned after the first signed-image
     * list arrives.
     */
    lateinit var imgAdapter: AdapterDetailImg
    /**
     * Recreated on every downloadedImages emission, so it is only assigned after the first
     * creation-image list arrives.
     */
    lateinit var createImgAdapter: AdapterCreateImg
    /**
     * Destination latitude and longitude parsed from pickBean.pkLocation in bindViewModel; both
     * stay 0.0 when the location is blank or has no comma, and the navigate methods pass them on
     * unchanged.
     */
    private var tvLat: Double = 0.0
    private var tvLng: Double = 0.0
    /**
     * Set from each orderDetail response and null until the first one arrives; the call buttons,
     * the row cancel action and the 1001 and 1002 result handlers dereference it with !!.
     */
    var pkbillId: Int? = null
    /**
     * Set to "Y" or "N" by the two call buttons before the phone request; the telNumber observer
     * reads it to decide which phone field the reply fills.
     */
    var callType: String = ""

    /**
     * Filled by ARouter.inject in initTitle from the extra named "bean"; until then it is an empty
     * default instance. Its id keys the detail, task, receive, image and transfer requests, while
     * its pkbillId goes to the pickup-time, trace, bind and driver-dialog calls.
     */
    @Autowired(name = "bean")
    @JvmField
    var pickBean: BnPickOrderRespBean = BnPickOrderRespBean()
    /**
     * Overwritten with pkbill.pkUserTel on each order detail and with the telNumber reply when
     * callType is not "N".
     */
    var userTel: String = ""
    /**
     * Set from pkTel on each order detail and from the telNumber reply when callType is "N".
     */
    var contactTel: String = ""
    /**
     * Rows shown by orderAdapter; cleared and refilled by the orderInfo observer, and its items
     * are updated in place by the taskDetail observer.
     */
    var orderList = ArrayList<BnPickOrderRespListBean>()
    /**
     * Copy of the latest driverList result, replaced wholesale on each emission.
     */
    private val drivers = ArrayList<BnDriver>()
    /**
     * Track entries handed to PickTrackDialog; replaced on each traceList emission.
     */
    private val tracks = ArrayList<BnPickMesTrack>()
    /**
     * Signed-image files backing imgAdapter and passed to ShowActivity as the "list" extra.
     */
    private val showImgs = ArrayList<BnUpImgFilePram>()
    /**
     * Files fetched for pkbillFileIds, backing createImgAdapter and passed to
     * ShowCreateImgActivity.
     */
    private val createImgs = ArrayList<BnUpImgFilePram>()
    /**
     * Set to pkbill.pkAddr on each order detail; while it is empty the map chooser offers no
     * entries.
     */
    var destAddr = ""
    /**
     * Holds the latest orderDetail response at index 0; item actions "1" and "3" write row fields
     * into that same object before routing it onward.
     */
    var createBillList = ArrayList<BnPickOrderDetailResp>()
    /**
     * Holds the latest taskDetail response at index 0; its task state is copied to the order rows
     * and the add button routes it as "beanDetailAdd".
     */
    var pickupBillList = ArrayList<BnPickOrderDetailResp>()
    /**
     * Ids from pickupedFileIds of the last PICKUPED detail that had any; its size caps how many
     * more images the add-image screen may accept.
     */
    var fileIds = ArrayList<Long>()
    /**
     * All dictionary tables parsed from the cached "simpletab" JSON.
     */
    private var simpleTables = ArrayList<BnSimpleTable>()
    /**
     * Entries of the "bas_customs_type" table; the detail observer shows the fieldName whose
     * fieldNo equals pkbill.customsType.
     */
    var customsTypes = ArrayList<BnSimpleTableBean>()

    /**
     * Besides setting the title, injects the routed extras into pickBean and creates the view
     * model that every later request and observer goes through.
     */
    override fun initTitle(tvTitle: TextView?) {
        ARouter.getInstance().inject(this)
        tvTitle?.text = getString(R.string.pick_order_detail)
        viewModel = ViewModelProviders.of(this).get(PickOrderViewModel::class.java)
    }

    /**
     * Fetches the order rows for a bill id; the orderDetail observer calls this with bean.pkbillId
     * and the answer arrives through orderInfo.
     */
    private fun loadDetail(id: Int) {
        viewModel.loadOrderInfo(id)
    }

    /**
     * Requests a phone number for the bill with the given call type; the reply arrives through
     * telNumber, whose observer opens the dialer.
     */
    private fun assignDriver(id: Int, callType: String) {
        viewModel.loadTelNumber(id, callType)
    }

    @SuppressLint("SetTextI18n")
    private fun updateDistance() {
        val alat = CacheManager.getInstance().get("alat")
        val alongt = CacheManager.getInstance().get("alongt")
        if (pickBean.pkLocation.trim() != "" && pickBean.pkLocation.contains(",") && alat != "") {
            val startPoint =
                Pair(
                    pickBean.pkLocation.split(",")[0].toDouble(),
                    pickBean.pkLocation.split(",")[1].toDouble(),
                )
            val endPoint =
                Pair(
                    alat.toDouble(),
                    alongt.toDouble(),
                )
            val distance =
                TencentLocationUtils.distanceBetween(
                    startPoint.first,
                    startPoint.second,
                    endPoint.first,
                    endPoint.second,
                )
            // The result of distanceBetween is divided by 1000 before the km suffix, so 2500.0 is
            // shown as "2.5km"; the double is not rounded.
            findViewById<TextView>(R.id.tvDetailDis).text = "${distance / 1000}km"
        }
    }

    fun navigateBaidu(addr: String) {
        if (MapAppDetector.hasBaiduMap(this)) {
            // 百度地图导航到目的地
            MapLauncher.openBaiduNavigation(
                this, CacheManager.getInstance().get(
                    "alat",
                ).toDouble(), CacheManager.getInstance().get("alongt").toDouble(),
                CacheManager.getInstance().get("addr"),
                tvLat,
                tvLng,
                addr,
            )
        } else {
            ViewUtils.showToast(getString(R.string.no_baidu_map))
        }
    }

    /**
     * Same start and destination arguments as navigateBaidu, checked with hasAmap and launched
     * with openAmapNavigation, otherwise a toast.
     */
    fun navigateAmap(addr: String) {
        if (MapAppDetector.hasAmap(this)) {
            MapLauncher.openAmapNavigation(
                this, CacheManager.getInstance().get(
                    "alat",
                ).toDouble(), CacheManager.getInstance().get("alongt").toDouble(),
                CacheManager.getInstance().get("addr"),
                tvLat,
                tvLng,
                addr,
            )
        } else {
            ViewUtils.showToast(getString(R.string.no_amap))
        }
    }

    /**
     * Same start and destination arguments as navigateBaidu, checked with hasTencentMap and
     * launched with openTencentNavigation, otherwise a toast.
     */
    fun navigateTencent(addr: String) {
        if (MapAppDetector.hasTencentMap(this)) {
            MapLauncher.openTencentNavigation(
                this,
                CacheManager.getInstance().get("alat").toDouble(),
                CacheManager.getInstance().get("alongt").toDouble(),
                CacheManager.getInstance().get("addr"),
                tvLat,
                tvLng,
                addr,
            )
        } else {
            ViewUtils.showToast(getString(R.string.no_tencent_map))
        }
    }

    /**
     * Sets up the whole screen: dictionary lookup, destination coordinates, initial requests,
     * click handlers, the order adapter and one observer per view-model LiveData. The observers
     * use this activity as lifecycle owner, so LiveData delivers to them only while it is started.
     */
    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    override fun bindViewModel() {
        super.bindViewModel()
        // The cached JSON is parsed as a list of tables; each table with the matching name
        // replaces customsTypes with its dtls, so with duplicate tables the last one wins. dtls is
        // dereferenced with !!.
        val simpleStr = CacheManager.getInstance().get("simpletab")
        simpleTables.addAll(JSON.parseArray(simpleStr, BnSimpleTable::class.java))
        for (simple in simpleTables) {
            if (simple.tableName == "bas_customs_type") {
                customsTypes.clear()
                customsTypes.addAll(simple.dtls!!)
            }
        }
        // Same comma check as updateDistance; for example "31.2,121.5" gives tvLat 31.2 and tvLng
        // 121.5.
        if (pickBean.pkLocation != "" && pickBean.pkLocation.contains(",")) {
            tvLat = pickBean.pkLocation.split(",")[0].toDouble()
            tvLng = pickBean.pkLocation.split(",")[1].toDouble()
        }
        // This spinner is hidden by the orderDetail, driverList or errorMessage observer,
        // whichever fires first.
        showLoading(getString(R.string.loading))
        // Zero placeholders in the totals format until the detail response fills the same format
        // with real values.
        findViewById<TextView>(R.id.tvDetailPcs).text =
            String.format(getString(R.string.pick_mes_detail_total), 0, 0, 0)
        findViewById<TextView>(R.id.tvDetailTotal).text =
            String.format(getString(R.string.pick_mes_detail_total), 0, 0, 0)
        // These three requests answer through orderDetail, taskDetail and driverList in no fixed
        // order, which is why both the orderInfo and taskDetail observers copy the task state onto
        // the rows.
        viewModel.loadOrderDetail(pickBean.id)
        viewModel.loadTaskDetail(pickBean.id)
        viewModel.loadDriverList()
        // 订单修改时间
        ViewUtils.setOnClick(findViewById<ImageView>(R.id.imChange), object : Callback {
            override fun call() {
                // The chosen start and end timestamps go to updatePickupTime keyed by
                // pickBean.pkbillId; the pickupTimeStatus observer then reloads the detail.
                SignInTimeDialog(
                    this@PickMesDetailActivity,
                    object : TimeSlotCallback {
                        override fun onSlotChosen(startTimestamp: Long, endTimestamp: Long) {
                            showLoading(getString(R.string.loading))
                            viewModel.updatePickupTime(
                                pickBean.pkbillId,
                                startTimestamp,
                                endTimestamp,
                            )
                        }
                    },
                ).show()
            }
        })
        // 导航
        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.itemLoc), object : Callback {
            override fun call() {
                val content = ArrayList<String>()
                // One label is added per matching package in each detected entry, and only when
                // destAddr is non-empty; before the first detail response the list stays empty and
                // the no-map toast shows.
                val dialogChooses = MapAppDetector.findInstalledMapApps(this@PickMesDetailActivity)
                for (maps in dialogChooses) {
                    if (maps.packages.contains("com.autonavi.minimap") && !TextUtils.isEmpty(destAddr)) {
                        content.add(getString(R.string.mp_autnavi))
                    }
                    if (maps.packages.contains("com.tencent.map") && !TextUtils.isEmpty(destAddr)) {
                        content.add(getString(R.string.mp_tencent))
                    }
                    if (maps.packages.contains("com.baidu.BaiduMap") && !TextUtils.isEmpty(destAddr)) {
                        content.add(getString(R.string.mp_baidu))
                    }
                }
                if (content.isNotEmpty()) {
                    ListDialog(
                        this@PickMesDetailActivity,
                        content,
                        object : ListSelectListener {
                            override fun onListItemSelected(dialogPlate: ListDialog, bn: String) {
                                // The choice is matched by comparing the label text with the same
                                // string resources used to build the list.
                                if (bn == getString(R.string.mp_autnavi)) {
                                    navigateAmap(destAddr)
                                } else if (bn == getString(R.string.mp_tencent)) {
                                    navigateTencent(destAddr)
                                } else if (bn == getString(R.string.mp_baidu)) {
                                    navigateBaidu(destAddr)
                                }
                                dialogPlate.dismiss()
                            }
                        },
                    ).show()
                } else {
                    ViewUtils.showToast(getString(R.string.no_map_app))
                }
            }
        })
        // Runs once during setup, so the distance reflects the cached position at that moment and
        // is not recomputed when the detail reloads.
        updateDistance()

        // Item callback type "1" opens waybill creation, "2" cancels the row and "3" opens
        // printing; any other type does nothing.
        orderAdapter =
            AdapterPickDetailOrder(
                this,
                orderList,
                object : ItemActionListener {
                    override fun onItemAction(type: String, position: Int) {
                        when (type) {
                            "1" -> {
                                // Copies the row's destination, product, references, counts,
                                // weights and id into the shared detail bill, which must already
                                // hold an orderDetail response, then opens waybill creation; its
                                // result comes back under request code 1002.
                                var predPcs = orderList[position].predPcs
                                var predActual = orderList[position].predActual
                                var predVolcbm = orderList[position].predVolcbm
                                createBillList[0].pkbill.destId = orderList[position].destId
                                createBillList[0].pkbill.destName = orderList[position].destName
                                createBillList[0].pkbill.productCode = orderList[position].productName
                                createBillList[0].pkbill.productId = orderList[position].productId
                                createBillList[0].pkbill.referenceno = orderList[position].referenceno
                                createBillList[0].pkbill.referenceno2 = orderList[position].referenceno2
                                createBillList[0].pkbill.apptPcs = predPcs
                                createBillList[0].pkbill.isconfirmedWeig = orderList[position].isconfirmedWeig
                                createBillList[0].pkbill.apptVolcbm = predVolcbm
                                createBillList[0].pkbill.apptActual = predActual
                                createBillList[0].pkbill.apptWeig = orderList[position].predWeig
                                createBillList[0].pkbill.apptVol = orderList[position].predVol
                                createBillList[0].pkbill.orderId = orderList[position].id
                                val bean = BnPickOrderDetailResp()
                                // The routed object is the shared detail itself, so the copied
                                // fields stay on it until the next orderDetail response replaces
                                // it.
                                ARouter.getInstance().build("/zmrj/WaybillCreateActivity")
                                    .withSerializable(
                                        "beanDetail",
                                        createBillList[0],
                                    )
                                    .withString("type", "detail")
                                    .navigation(this@PickMesDetailActivity, 1002)
                            }
                            "2" -> {
                                // Cancels only the tapped row under the current pkbillId; the
                                // cancelStatus observer then reloads detail and task.
                                showLoading(getString(R.string.loading))
                                val ids = ArrayList<Int>()
                                ids.add(orderList[position].id)
                                viewModel.cancelOrders(pkbillId!!, ids)
                            }
                            "3" -> {
                                // Same copy as type "1" without referenceno2, apptWeig and
                                // apptVol, and the print screen is opened without a request code,
                                // so nothing reloads on return.
                                var predPcs = orderList[position].predPcs
                                var predActual = orderList[position].predActual
                                var predVolcbm = orderList[position].predVolcbm
                                createBillList[0].pkbill.destId = orderList[position].destId
                                createBillList[0].pkbill.destName = orderList[position].destName
                                createBillList[0].pkbill.productCode = orderList[position].productName
                                createBillList[0].pkbill.productId = orderList[position].productId
                                createBillList[0].pkbill.referenceno = orderList[position].referenceno
                                createBillList[0].pkbill.apptPcs = predPcs
                                createBillList[0].pkbill.isconfirmedWeig = orderList[position].isconfirmedWeig
                                createBillList[0].pkbill.apptVolcbm = predVolcbm
                                createBillList[0].pkbill.apptActual = predActual
                                createBillList[0].pkbill.orderId = orderList[position].id
                                val bean = BnPickOrderDetailResp()
                                ARouter.getInstance().build("/zmrj/PrintActivity")
                                    .withSerializable(
                                        "beanDetail",
                                        createBillList[0],
                                    )
                                    .withString("type", "detail")
                                    .navigation()
                            }
                        }
                    }
                },
            )
        // Vertical list of the order rows, driven by orderAdapter over orderList.
        findViewById<RecyclerView>(R.id.rvSignLog).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvSignLog).adapter = orderAdapter
        // 订单
        viewModel.orderInfo.observe(
            this,
            object : Observer<BnPickOrderDetailResp> {
                @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
                override fun onChanged(bean: BnPickOrderDetailResp) {
                    // Rows are cleared before rebuilding so a repeated emission does not duplicate
                    // them; an empty list only refreshes the adapter.
                    orderList.clear()
                    if (bean.list.isEmpty()) {
                        orderAdapter.notifyDataSetChanged()
                    } else {
                        for (i in bean.list) {
                            // Each replace entry maps ids to display names: "destId" sets destName
                            // and "productId" sets productName, looked up by the id as a string,
                            // so destId 7 reads dataMap["7"]. A missing key throws at !! and a
                            // non-String value throws at the cast.
                            for (replace in bean.replaces) {
                                if (replace.sourceField == "destId") {
                                    i.destName = replace.dataMap.get(i.destId.toString())!! as String
                                }
                                if (replace.sourceField == "productId") {
                                    i.productName =
                                        replace.dataMap.get(i.productId.toString())!! as String
                                }
                            }
                            // If taskDetail has already arrived its state is applied here;
                            // otherwise the taskDetail observer applies it when it arrives.
                            if (pickupBillList.isNotEmpty()) {
                                i.pkbillTaskState = pickupBillList[0].pkbillTaskState
                            }
                        }
                        orderList.addAll(bean.list)
                        orderAdapter.notifyDataSetChanged()
                    }
                }
            },
        )

        // 修改预约时间状态
        viewModel.pickupTimeStatus.observe(
            this,
            object : Observer<String> {
                // After a time change only the order detail is reloaded; the spinner shown before
                // the request is closed here.
                override fun onChanged(bean: String) {
                    hideLoading()
                    ViewUtils.showToast(R.string.modified_successfully)
                    viewModel.loadOrderDetail(pickBean.id)
                }
            },
        )
        // 取消运单状态
        viewModel.cancelStatus.observe(
            this,
            object : Observer<String> {
                // Cancelling a row reloads both detail and task so the rows and buttons follow the
                // new state.
                override fun onChanged(bean: String) {
                    viewModel.loadOrderDetail(pickBean.id)
                    viewModel.loadTaskDetail(pickBean.id)
                }
            },
        )
        // 拨打
        viewModel.telNumber.observe(
            this,
            object : Observer<String> {
                override fun onChanged(bean: String) {
                    // "N" is set by itemCall2 and stores the reply in contactTel; any other value,
                    // which lyCall1 sets as "Y", stores it in userTel. An empty reply shows a
                    // toast instead of the dialer.
                    if (callType == "N") {
                        contactTel = bean
                        if (!TextUtils.isEmpty(contactTel)) {
                            // ACTION_DIAL opens the dialer with the number filled in and does not
                            // place the call itself.
                            val intent = Intent(Intent.ACTION_DIAL)
                            intent.data = Uri.parse("tel:$contactTel")
                            startActivity(intent)
                        } else {
                            ViewUtils.showToast(getString(R.string.phone_number_is_empty))
                        }
                    } else {
                        userTel = bean
                        if (!TextUtils.isEmpty(userTel)) {
                            val intent = Intent(Intent.ACTION_DIAL)
                            intent.data = Uri.parse("tel:$userTel")
                            startActivity(intent)
                        } else {
                            ViewUtils.showToast(getString(R.string.phone_number_is_empty))
                        }
                    }
                }
            },
        )

        // 客户详情
        viewModel.orderDetail.observe(
            this,
            object : Observer<BnPickOrderDetailResp> {
                @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
                override fun onChanged(bean: BnPickOrderDetailResp) {
                    // Each detail response replaces pkbillId and the single createBillList entry
                    // and then triggers loadOrderInfo, so every detail reload also reloads the
                    // order rows.
                    hideLoading()
                    pkbillId = bean.pkbillId
                    createBillList.clear()
                    createBillList.add(bean)
                    contactTel = bean.pkTel
                    loadDetail(bean.pkbillId)
                    // Creation time uses the pattern "yyyy/MM/dd HH:mm" and is left empty when the
                    // response's createDatetime is 0.
                    val createData =
                        if (bean.createDatetime != 0L) {
                            SimpleDateFormat("yyyy/MM/dd HH:mm").format(bean.pkbill.createDatetime)
                        } else {
                            ""
                        }
                    // Zero start or end timestamps become empty strings, which selects the single
                    // or range form of the appointment text below.
                    val date =
                        if (bean.pkbill.apptPickupDatetime != 0L) {
                            CalenderUtils.getToday(
                                bean.pkbill.apptPickupDatetime,
                            )
                        } else {
                            ""
                        }
                    val endDate =
                        if (bean.pkbill.endPickupDatetime != 0L) {
                            CalenderUtils.getToday(
                                bean.pkbill.endPickupDatetime,
                            )
                        } else {
                            ""
                        }
                    // pkbillFileIds is a comma-separated id string: "11,12" becomes [11, 12] and
                    // "11" becomes [11]; the files come back through downloadedImages. Any
                    // non-numeric part makes toLong throw.
                    if (bean.pkbill.pkbillFileIds != "") {
                        var ids = ArrayList<Long>()
                        if (bean.pkbill.pkbillFileIds.contains(",")) {
                            val arrays = bean.pkbill.pkbillFileIds.split(",")
                            for (a in arrays) {
                                ids.add(a.toLong())
                            }
                        } else {
                            ids.add(bean.pkbill.pkbillFileIds.toLong())
                        }
                        var downloadedImages = ArrayList<BnUpImgFilePram>()
                        viewModel.downloadImages(ids, downloadedImages)
                    }
                    // The task state picks which action buttons, status text, time-change icon and
                    // image area are visible; a state not listed here leaves them as they were.
                    if (bean.pkbillTaskState != "") {
                        when (bean.pkbillTaskState) {
                            "TORECEIVE" -> {
                                findViewById<Button>(R.id.tvBt1).visibility = View.VISIBLE
                                findViewById<Button>(R.id.tvBtAdd).visibility = View.VISIBLE
                                findViewById<Button>(R.id.tvBt2).visibility = View.GONE
                                findViewById<Button>(R.id.tvBt3).visibility = View.GONE
                                findViewById<TextView>(R.id.tvStatus).text = getString(R.string.to_transited)
                                findViewById<ImageView>(R.id.imChange).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.lyImg).visibility = View.GONE
                            }
                            "RECEIVED" -> {
                                findViewById<Button>(R.id.tvBt1).visibility = View.GONE
                                findViewById<Button>(R.id.tvBt2).visibility = View.VISIBLE
                                findViewById<Button>(R.id.tvBt3).visibility = View.VISIBLE
                                findViewById<Button>(R.id.tvBtAdd).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tvStatus).text = getString(R.string.accepted)
                                findViewById<ImageView>(R.id.imChange).visibility = View.VISIBLE
                                findViewById<LinearLayout>(R.id.lyImg).visibility = View.GONE
                            }
                            "CANCELEN" -> {
                                findViewById<Button>(R.id.tvBt1).visibility = View.GONE
                                findViewById<Button>(R.id.tvBt2).visibility = View.GONE
                                findViewById<Button>(R.id.tvBt3).visibility = View.GONE
                                findViewById<Button>(R.id.tvBtAdd).visibility = View.GONE
                                findViewById<TextView>(R.id.tvStatus).text = getString(R.string.has_been_cancelled)
                                findViewById<LinearLayout>(R.id.lyImg).visibility = View.GONE
                                findViewById<ImageView>(R.id.imChange).visibility = View.GONE
                            }
                            "PICKUPED" -> {
                                // Picked-up bills show only the add button and the signed-image
                                // area, load the signed images and may offer adding more.
                                findViewById<Button>(R.id.tvBt1).visibility = View.GONE
                                findViewById<Button>(R.id.tvBt2).visibility = View.GONE
                                findViewById<Button>(R.id.tvBt3).visibility = View.GONE
                                findViewById<Button>(R.id.tvBtAdd).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tvStatus).text = getString(R.string.has_been_signed)
                                findViewById<LinearLayout>(R.id.lyImg).visibility = View.VISIBLE
                                findViewById<ImageView>(R.id.imChange).visibility = View.GONE
                                // fileIds is cleared only when new ids are present, so an empty
                                // pickupedFileIds keeps the previous list and its count.
                                if (bean.pickupedFileIds != "") {
                                    var tmpIds = ArrayList<Long>()
                                    fileIds.clear()
                                    if (bean.pickupedFileIds.contains(",")) {
                                        var arrays = bean.pickupedFileIds.split(",")
                                        for (i in arrays) {
                                            fileIds.add(i.toLong())
                                            tmpIds.add(i.toLong())
                                        }
                                        // loadImages answers through imageList, whose observer
                                        // rebuilds the signed-image row.
                                        viewModel.loadImages(fileIds)
                                    } else {
                                        fileIds.add(bean.pickupedFileIds.toLong())
                                        tmpIds.add(bean.pickupedFileIds.toLong())

                                        viewModel.loadImages(fileIds)
                                    }
                                }
                                // 最多5张图片
                                if (fileIds.size < 5) {
                                    // At most five signed images in total: the add screen receives
                                    // the remaining room, so 2 existing ids allow 3 more, and its
                                    // RESULT_OK under 1003 reloads the detail.
                                    findViewById<TextView>(R.id.bTAddImg).visibility = View.VISIBLE
                                    ViewUtils.setOnClick(findViewById<TextView>(R.id.bTAddImg), object : Callback {
                                        override fun call() {
                                            ARouter.getInstance().build("/zmrj/DialogPickMesImgAdd")
                                                .withInt("imageSize", 5 - fileIds.size)
                                                .withInt("id", pickBean.id)
                                                .navigation(this@PickMesDetailActivity, 1003)
                                        }
                                    })
                                } else {
                                    findViewById<TextView>(R.id.bTAddImg).visibility = View.GONE
                                }
                            }
                        }
                    }
                    // 预约类型
                    when (bean.pkbill.apptType) {
                        "APPT" -> {
                            // "APPT" and "IMME" choose the type label and background; any other
                            // value leaves the view as it was.
                            findViewById<TextView>(R.id.itemType).text =
                                getString(R.string.adoptions)
                            findViewById<TextView>(R.id.itemType).background =
                                resources.getDrawable(R.drawable.bg_state_all_zoom)
                        }
                        "IMME" -> {
                            findViewById<TextView>(R.id.itemType).text =
                                getString(R.string.bdnow)
                            findViewById<TextView>(R.id.itemType).background =
                                resources.getDrawable(R.drawable.bg_state_receive)
                        }
                    }
                    // userTel is reset from the detail here, so a number fetched earlier for
                    // callType "Y" is replaced on each reload.
                    userTel = bean.pkbill.pkUserTel
                    findViewById<TextView>(R.id.tvDetailNo).text = bean.pkbillNo
                    findViewById<TextView>(R.id.tvDetailVip).text =
                        bean.membershipName + "/" + bean.membershipAccount // 会员
                    findViewById<TextView>(R.id.tvDetailCreateMan).text =
                        bean.pkbill.createUserName // 创建人
                    findViewById<TextView>(R.id.tvDetailCreteTime).text = createData
                    findViewById<TextView>(R.id.tvDetailCom).text = bean.pkbill.pkCompany
                    findViewById<TextView>(R.id.tvDetailConnect).text = bean.pkbill.pkName
                    // Linear scan of the customs dictionary; if no entry matches, tvDetailBG keeps
                    // its previous text.
                    for (bg in customsTypes) {
                        if (bg.fieldNo == bean.pkbill.customsType) { // 报关类型自己判断展示
                            findViewById<TextView>(R.id.tvDetailBG).text = bg.fieldName
                        }
                    }
                    findViewById<TextView>(R.id.tvDetailProduct).text = bean.pkbill.productCode
                    // The address is shown as pkAddr followed directly by pkAddr2, while the map
                    // chooser uses only pkAddr.
                    findViewById<TextView>(R.id.tvDetailAddr).text =
                        bean.pkbill.pkAddr + bean.pkbill.pkAddr2
                    destAddr = bean.pkbill.pkAddr
                    findViewById<TextView>(R.id.tvDetailRemark).text = bean.pkbill.apptRemark
                    // With both ends the text is "start-end"; without an end only the start is
                    // shown, which is empty when the start is 0 too.
                    if (endDate == "") {
                        findViewById<TextView>(R.id.tvDetailYuTime).text = date.toString()
                    } else {
                        findViewById<TextView>(R.id.tvDetailYuTime).text = "$date-$endDate"
                    }
                    // Whole numbers drop the fraction, so 12.0 shows as "12" while 12.5 stays
                    // "12.5"; the volume below follows the same rule.
                    var showApptActual =
                        if (bean.pkbill.apptActual.toDouble() % 1.0 == 0.0) {
                            bean.pkbill.apptActual.toDouble().toInt()
                                .toString()
                        } else {
                            bean.pkbill.apptActual.toDouble().toString()
                        }
                    var showPredVolcbm =
                        if (bean.pkbill.apptVolcbm.toDouble() % 1.0 == 0.0) {
                            bean.pkbill.apptVolcbm.toDouble().toInt()
                                .toString()
                        } else {
                            bean.pkbill.apptVolcbm.toDouble().toString()
                        }
                    // Both total views get identical text from the same format with pieces, weight
                    // and volume.
                    findViewById<TextView>(R.id.tvDetailPcs).text =
                        String.format(getString(R.string.pick_mes_detail_total), bean.pkbill.apptPcs, showApptActual, showPredVolcbm)
                    findViewById<TextView>(R.id.tvDetailTotal).text =
                        String.format(getString(R.string.pick_mes_detail_total), bean.pkbill.apptPcs, showApptActual, showPredVolcbm)
                }
            },
        )
        // 服务订单
        viewModel.taskDetail.observe(
            this,
            object : Observer<BnPickOrderDetailResp> {
                override fun onChanged(bean: BnPickOrderDetailResp) {
                    // Only the latest task response is kept, and its state overwrites every
                    // current row before the adapter refreshes.
                    pickupBillList.clear()
                    pickupBillList.add(bean)
                    for (order in orderList) {
                        order.pkbillTaskState = bean.pkbillTaskState
                    }
                    orderAdapter.notifyDataSetChanged()
                }
            },
        )
        // 加载可转司机列表
        viewModel.driverList.observe(
            this,
            object : Observer<List<BnDriver>> {
                @SuppressLint("SetTextI18n")
                override fun onChanged(bean: List<BnDriver>) {
                    // Closes the spinner from bindViewModel if this response arrives first.
                    hideLoading()
                    drivers.clear()
                    drivers.addAll(bean)
                }
            },
        )
        viewModel.imageList.observe(
            this,
            object : Observer<List<BnUpImgFilePram>> {
                override fun onChanged(bean: List<BnUpImgFilePram>) {
                    // A new adapter and layout manager are set on every emission; a tap opens
                    // ShowActivity with the whole list, the tapped index and pickBean.id.
                    showImgs.clear()
                    showImgs.addAll(bean)
                    imgAdapter = AdapterDetailImg(
                        showImgs,
                        object : ItemActionListener {
                            override fun onItemAction(type: String, position: Int) {
                                ARouter.getInstance().build("/zmrj/ShowActivity")
                                    .withSerializable(
                                        "list",
                                        showImgs,
                                    )
                                    .withInt("index", position).withInt("id", pickBean.id)

                                    .navigation()
                            }
                        },
                    )
                    var layoutManager =
                        LinearLayoutManager(this@PickMesDetailActivity, RecyclerView.HORIZONTAL, false)
                    findViewById<RecyclerView>(R.id.rvImg).layoutManager =
                        layoutManager
                    findViewById<RecyclerView>(R.id.rvImg).adapter = imgAdapter
                }
            },
        )
        viewModel.downloadedImages.observe(
            this,
            object : Observer<List<BnUpImgFilePram>> {
                @SuppressLint("SetTextI18n")
                override fun onChanged(bean: List<BnUpImgFilePram>) {
                    // Same rebuild on every emission for the creation images; a tap opens
                    // ShowCreateImgActivity with the list, the tapped index and type 1.
                    createImgs.clear()
                    createImgs.addAll(bean)
                    createImgAdapter = AdapterCreateImg(
                        createImgs,
                        object : ItemActionListener {
                            override fun onItemAction(type: String, position: Int) {
                                ARouter.getInstance().build("/zmrj/ShowCreateImgActivity")
                                    .withSerializable(
                                        "list",
                                        createImgs,
                                    )
                                    .withInt("index", position).withInt("type", 1)

                                    .navigation()
                            }
                        },
                    )
                    var layoutManager =
                        LinearLayoutManager(this@PickMesDetailActivity, RecyclerView.HORIZONTAL, false)
                    findViewById<RecyclerView>(R.id.rvImgTwo).layoutManager =
                        layoutManager
                    findViewById<RecyclerView>(R.id.rvImgTwo).adapter = createImgAdapter
                }
            },
        )
        viewModel.errorMessage.observe(
            this,
            object : Observer<String> {
                override fun onChanged(bean: String) {
                    // Any view-model error closes the spinner and shows the message in a dialog.
                    hideLoading()
                    showDialog(bean)
                }
            },
        )
        viewModel.transferStatus.observe(
            this,
            object : Observer<String> {
                override fun onChanged(bean: String) {
                    hideLoading()
                    // Only the exact reply "OK" counts as success and triggers the reload; any
                    // other value just closes the spinner.
                    if (bean == "OK") {
                        ViewUtils.showToast(getString(R.string.successfully_transferred))
                        showLoading(getString(R.string.loading))
                        viewModel.loadOrderDetail(pickBean.id)
                        viewModel.loadTaskDetail(pickBean.id)
                    }
                }
            },
        )
        viewModel.receiveStatus.observe(
            this,
            object : Observer<String> {
                override fun onChanged(bean: String) {
                    // The spinner is closed and reopened so the reload of detail and task shows
                    // progress; the orderDetail observer closes it again.
                    hideLoading()
                    ViewUtils.showToast(getString(R.string.have_been_received))
                    showLoading(getString(R.string.loading))
                    viewModel.loadOrderDetail(pickBean.id)
                    viewModel.loadTaskDetail(pickBean.id)
                }
            },
        )
        viewModel.orderBindStatus.observe(
            this,
            object : Observer<String> {
                override fun onChanged(bean: String) {
                    hideLoading()
                    // Same reload sequence after the bindOrder call from the 1001 result.
                    ViewUtils.showToast(getString(R.string.successfully_bing))
                    showLoading(getString(R.string.loading))
                    viewModel.loadOrderDetail(pickBean.id)
                    viewModel.loadTaskDetail(pickBean.id)
                }
            },
        )
        viewModel.traceList.observe(
            this,
            object : Observer<List<BnPickMesTrack>> {
                override fun onChanged(bean: List<BnPickMesTrack>) {
                    // Each log request opens a new PickTrackDialog with the refreshed tracks.
                    tracks.clear()
                    tracks.addAll(bean)
                    hideLoading()
                    PickTrackDialog(
                        this@PickMesDetailActivity, tracks,

                    )
                        .show()
                }
            },
        )
        // 普通拨号
        ViewUtils.setOnClick(findViewById<ImageView>(R.id.lyCall1), object : Callback {
            override fun call() {
                // Needs pkbillId from a prior detail response; "Y" sends the reply into userTel.
                callType = "Y"
                assignDriver(pkbillId!!, callType)
            }
        })
        // 邀约拨打的
        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.itemCall2), object : Callback {
            override fun call() {
                // Needs pkbillId from a prior detail response; "N" sends the reply into
                // contactTel.
                callType = "N"
                assignDriver(pkbillId!!, callType)
            }
        })
        // 接单
        ViewUtils.setOnClick(findViewById<Button>(R.id.tvBt1), object : Callback {
            override fun call() {
                // Accepts the order by pickBean.id; the receiveStatus observer answers with a
                // reload.
                showLoading(getString(R.string.order_accept))
                viewModel.receiveOrders(pickBean.id)
            }
        })
        // 日志
        ViewUtils.setOnClick(findViewById<LinearLayout>(R.id.lyLog), object : Callback {
            override fun call() {
                showLoading(getString(R.string.loading))
                // The log is requested by the routed bean's pkbillId and shown by the traceList
                // observer.
                viewModel.loadTraceList(pickBean.pkbillId)
            }
        })
        ViewUtils.setOnClick(findViewById<Button>(R.id.tvBt2), object : Callback {
            override fun call() {
                // Opens the image dialog with pickBean; RESULT_OK under request code 1000 reloads
                // detail and task.
                ARouter.getInstance().build("/zmrj/DialogPickMesImg")
                    .withSerializable(
                        "bean",
                        pickBean,
                    ).navigation(this@PickMesDetailActivity, 1000)
            }
        })
        // 添加
        ViewUtils.setOnClick(findViewById<Button>(R.id.tvBtAdd), object : Callback {
            override fun call() {
                // Reads pickupBillList[0], so the task response must have arrived; the "data"
                // string returned under 1001 is then bound to the bill.
                ARouter.getInstance().build("/zmrj/WaybillCreateActivity")
                    .withSerializable(
                        "beanDetailAdd",
                        pickupBillList[0],
                    ).withString("type", "detailAdd")
                    .navigation(this@PickMesDetailActivity, 1001)
            }
        })
        // 转运
        ViewUtils.setOnClick(findViewById<Button>(R.id.tvBt3), object : Callback {
            override fun call() {
                DriverDialog(
                    this@PickMesDetailActivity,
                    pickBean.pkbillId,
                    object :
                        DriverListener {
                        override fun onDriverSelected(dialogPlate: DriverDialog, bn: BnDriver) {
                            dialogPlate.dismiss()
                            // The picked driver's name, id and tel plus pickBean.id form the
                            // transfer request; the transferStatus observer handles the reply.
                            val bean = BnTransPram()
                            bean.pkUserName = bn.userName
                            bean.pkUserId = bn.id
                            bean.pkUserTel = bn.tel
                            bean.id = pickBean.id
                            viewModel.transferOrder(bean)
                        }
                    },
                )
                    .show()
            }
        })
    }

    /**
     * Each request code matches one screen opened above, and only RESULT_OK triggers work; any
     * other result is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            showLoading(getString(R.string.loading))
            viewModel.loadOrderDetail(pickBean.id)
            viewModel.loadTaskDetail(pickBean.id)
        }
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            val bindorders = data?.extras?.getString("data")
            if (bindorders != null) {
                showLoading(getString(R.string.loading))
                viewModel.bindOrder(pickBean.pkbillId, bindorders)
                // loadOrderInfo is issued right after bindOrder without waiting for it; the
                // orderBindStatus observer later reloads the detail, which chains another
                // loadOrderInfo.
                viewModel.loadOrderInfo(pkbillId!!)
            }
        }
        // After waybill creation only the order rows are reloaded, using pkbillId.
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            showLoading(getString(R.string.loading))
            viewModel.loadOrderInfo(pkbillId!!)
        }
        // After adding images the detail reload refetches pickupedFileIds and with it the signed
        // images.
        if (requestCode == 1003 && resultCode == RESULT_OK) {
            showLoading(getString(R.string.loading))
            viewModel.loadOrderDetail(pickBean.id)
        }
    }

    /**
     * Reloads the detail each time the screen returns to the foreground, which also chains
     * loadOrderInfo through the orderDetail observer.
     */
    override fun onResume() {
        super.onResume()
        viewModel.loadOrderDetail(pickBean.id)
    }
}
