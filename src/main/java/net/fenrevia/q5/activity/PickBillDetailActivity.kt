/*
 * Shows one pickup bill and its orders, and drives every view from LiveData on
 * PickOrderViewModel3. The router injects the bill as pickBean, and its id is used to load the
 * detail. That detail fills the header, sets which action buttons show by pkbillState, and starts
 * loading the task orders and attached files. Buttons and order actions either call a view-model
 * method or open another routed screen for a result, and most result observers reload the detail
 * so the screen stays in sync. detailList[0] holds the current detail, which the order actions and
 * several buttons read and change.
 */
package net.fenrevia.q5.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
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
import kotlinx.android.synthetic.main.activity_zm_pick_detail.*
import net.fenrevia.libroot.base.ViewModelActivity
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.setOnClick
import net.fenrevia.libroot.util.showToast
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterCreateImg
import net.fenrevia.q5.adapter.AdapterDetailImg
import net.fenrevia.q5.adapter.AdapterPickDetailOrder
import net.fenrevia.q5.adapter.ItemActionListener
import net.fenrevia.q5.dialog.PickTrackDialog
import net.fenrevia.q5.dialog.SignInTimeDialog
import net.fenrevia.q5.dialog.TimeSlotCallback
import net.fenrevia.q5.model.pram.BnUpImgFilePram
import net.fenrevia.q5.model.resp.BnDPUser
import net.fenrevia.q5.model.resp.BnPickMesTrack
import net.fenrevia.q5.model.resp.BnPickOrderDetailResp
import net.fenrevia.q5.model.resp.BnPickOrderRespBean
import net.fenrevia.q5.model.resp.BnPickOrderRespListBean
import net.fenrevia.q5.model.resp.BnSimpleTable
import net.fenrevia.q5.model.resp.BnSimpleTableBean
import net.fenrevia.q5.util.CalenderUtils
import net.fenrevia.q5.viewmodel.PickOrderViewModel3

@Route(path = "/zmrj/PickBillDetailActivity")
class PickBillDetailActivity : ViewModelActivity<PickOrderViewModel3>() {
    override fun getLayoutId() = R.layout.activity_zm_pick_detail

    /**
     * Injects router extras (which fills pickBean) and creates the view model. bindViewModel reads
     * both, so this must have run before it.
     */
    override fun initTitle(it: TextView?) {
        ARouter.getInstance().inject(this)
        it?.text = getString(R.string.pick_detail_title)
        viewModel = ViewModelProviders.of(this).get(PickOrderViewModel3::class.java)
    }

    /**
     * Filled by ARouter from the "bean" extra and an empty bean when absent; its id is the key for
     * every detail, reschedule, cancel and image request.
     */
    @Autowired(name = "bean")
    @JvmField
    var pickBean = BnPickOrderRespBean()
    /**
     * Created in bindViewModel over orderList; lateinit, so nothing may touch it before that.
     */
    lateinit var orderAdapter: AdapterPickDetailOrder
    /**
     * Taken from each detail response; stays null until the first one arrives, yet batch cancel,
     * task-order reloads and the edit screen read it.
     */
    var billId: Int? = null

    /**
     * Numbers dialed by lyCall1 (pkUserTel) and itemCall2 (pkTel); each detail response overwrites
     * them, and so does the dispatchResult observer.
     */
    var pkUserTel = ""
    var pkTel = ""

    /**
     * Backing list of the order adapter; it is cleared and refilled in place so the adapter keeps
     * the same reference.
     */
    var orderList = ArrayList<BnPickOrderRespListBean>()
        private set
    private val trackList = ArrayList<BnPickMesTrack>()

    /**
     * Chooses which number the dispatchResult observer updates: "N" means pkTel, any other value
     * pkUserTel.
     */
    var phoneType = ""
        private set

    /**
     * Holds at most one element, the latest detail; the order actions, the edit button and tvBtAdd
     * read index 0, so they need a detail response first.
     */
    var detailList = ArrayList<BnPickOrderDetailResp>()
        private set

    /**
     * Latest value from cancelOrderDetail, kept as a one-element list.
     */
    var changeList = ArrayList<BnPickOrderDetailResp>()
        private set

    /**
     * Pickup images shown in rvImg and passed whole to the viewer screen on click.
     */
    private val detailImages = ArrayList<BnUpImgFilePram>()
    /**
     * Images shown in rvImgTwo and passed to the create-image viewer on click.
     */
    private val createImages = ArrayList<BnUpImgFilePram>()
    lateinit var adapterImg: AdapterDetailImg
    lateinit var adapterImgTwo: AdapterCreateImg
    /**
     * Ids parsed from pickupedFileIds; their count limits the add-image button to five images in
     * total.
     */
    var imageIds = ArrayList<Int>()
        private set

    private var tables = ArrayList<BnSimpleTable>()
    /**
     * Rows of the "bas_customs_type" lookup table, used to turn the detail's customsType code into
     * a display name.
     */
    var customsTypes = ArrayList<BnSimpleTableBean>()
        private set

    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    override fun bindViewModel() {
        super.bindViewModel()
        // Lookup tables are cached as a JSON array under "simpletab" and parsed into BnSimpleTable
        // rows.
        val simple = CacheManager.getInstance().getString("simpletab")

        for (element in JSON.parseArray(simple, BnSimpleTable::class.java)) {
            tables.add(element)
        }

        // Each match clears customsTypes first, so when several tables share the name, the last
        // one wins.
        for (table2 in tables) {
            if (table2.tableName == "bas_customs_type") {
                customsTypes.clear()
                customsTypes.addAll(table2.dtls)
            }
        }

        // The orderDetail or errorMsg observer hides this loader.
        showLoading(getString(R.string.pick_loading))

        // Zero placeholders until the detail arrives; the same format string later gets pieces,
        // weight and volume.
        tvDetailPcs.text = String.format(
            getString(R.string.pick_mes_detail_total), 0, 0, 0
        )
        tvDetailTotal.text = String.format(
            getString(R.string.pick_mes_detail_total), 0, 0, 0
        )


        //请求详情接口
        viewModel.loadPickOrderDetail(pickBean.id)
        // 跳转到改约
        imChange.setOnClick {
            // The dialog returns the chosen start time and slot length, which go straight to
            // updatePickupTime; the pickupTimeResult observer then hides the loader and reloads.
            SignInTimeDialog(this, object :TimeSlotCallback{
                override fun onSlotChosen(nowTime: Long, btnSize: Long) {
                    showLoading(getString(R.string.pick_loading))
                    viewModel.updatePickupTime(pickBean.id, nowTime, btnSize)
                }

            }).show()
        }


        //跳转到改单

        imChangeData.setOnClick {
            // Opens the edit screen with the current detail, billId and the route bean's id; a
            // 1005 OK result reloads the detail.
            ARouter.getInstance().build("/zmrj/PickbillCreateActivity")
                .withSerializable("beanDetail", detailList[0])
                .withSerializable("id", billId)
                .withSerializable("idOld", pickBean.id)
                .withString("type", "detail")
                .navigation(this@PickBillDetailActivity, 1005)
        }
        // Uses the route bean's pkLocation rather than the loaded detail, so it can run before any
        // response.
        showDistance()
        // Adapter action codes: "1" opens waybill creation prefilled from the tapped order, "2"
        // cancels that one order, "3" opens printing with the same prefill; any other code does
        // nothing.
        orderAdapter = AdapterPickDetailOrder(
            this@PickBillDetailActivity,
            orderList,
            object : ItemActionListener {
                override fun onItemAction(type: String, pos: Int) {
                    when (type) {
                        "1" -> {
                            val pcs = orderList[pos].predPcs
                            val kg = orderList[pos].predActual
                            val m = orderList[pos].predVolcbm

                            // Writes the tapped order's values onto the pkbill of the shared
                            // detail object itself, so later navigations see them until the next
                            // detail response resets pkbill.
                            detailList[0].pkbill.let {
                                it.destId = orderList[pos].destId
                                it.destName = orderList[pos].destName
                                it.productCode = orderList[pos].productName
                                it.productId = orderList[pos].productId
                                it.referenceno = orderList[pos].referenceno
                                it.apptPcs = pcs
                                it.isconfirmedWeig =
                                    orderList[pos].isconfirmedWeig
                                it.apptVolcbm = m
                                it.apptActual = kg
                                it.apptVol = orderList[pos].predVol
                                // Both apptWeig and apptActual come from the order's predActual.
                                it.apptWeig = orderList[pos].predActual
                                it.orderId = orderList[pos].id

                            }
                            var beanDetailBl = BnPickOrderDetailResp()
                            // The variable refers to the same object as detailList[0], not a copy,
                            // so the next screen gets the changed pkbill.
                            beanDetailBl = detailList[0]
                            // A 1002 OK result reloads only the task orders, not the bill header.
                            ARouter.getInstance().build("/zmrj/WaybillCreateActivity")
                                .withSerializable("beanDetail", beanDetailBl)
                                .withString("type", "detail")
                                .navigation(this@PickBillDetailActivity, 1002)
                        }
                        "2" -> {
                            showLoading(getString(R.string.pick_loading))
                            val listIds = ArrayList<Int>()
                            listIds.add(orderList[pos].id)
                            // A single order is sent as a one-element batch; the batchCancelResult
                            // observer reloads the detail, and that response hides this loader.
                            viewModel.batchCancelOrders(billId!!, listIds)
                        }
                        "3" -> {
                            val pcs = orderList[pos].predPcs
                            val kg = orderList[pos].predActual
                            val m = orderList[pos].predVolcbm
                            // Same prefill as action "1" in a different order; the print screen is
                            // opened without waiting for a result.
                            detailList[0].pkbill.let {
                                it.apptVol = orderList[pos].predVol
                                it.apptWeig = orderList[pos].predActual
                                it.destId = orderList[pos].destId
                                it.destName = orderList[pos].destName
                                it.productCode = orderList[pos].productName
                                it.productId = orderList[pos].productId
                                it.referenceno = orderList[pos].referenceno
                                it.apptPcs = pcs
                                it.isconfirmedWeig =
                                    orderList[pos].isconfirmedWeig
                                it.apptVolcbm = m
                                it.apptActual = kg
                                it.orderId = orderList[pos].id
                            }

                            var beanDetailPrint = BnPickOrderDetailResp()
                            beanDetailPrint = detailList[0]
                            ARouter.getInstance().build("/zmrj/PrintActivity")
                                .withSerializable("beanDetail", beanDetailPrint)
                                .withString("type", "detail")
                                .navigation()
                        }
                        else -> {}
                    }
                }
            })
        rvSignLog.layoutManager = LinearLayoutManager(this)
        rvSignLog.adapter = orderAdapter


        // Task orders arrive with "replaces" entries that map ids to names. For example, a replace
        // with sourceField "destId" whose dataMap holds "12" to "X" sets destName "X" on an order
        // with destId 12.
        viewModel.orderDetailLoaded.observe(this@PickBillDetailActivity, Observer {
            orderList.clear()
            // An empty response still notifies, so rows from the previous load disappear.
            if (it.list.isEmpty()) {
                orderAdapter.notifyDataSetChanged()
            } else {
                for (element in it.list) {
                    for (replaces in it.replaces){
                        if (replaces.sourceField =="destId") {
                            // The !! requires every order's id to be a key in dataMap, and the
                            // value is cast to String.
                            val any = replaces.dataMap.get(element.destId.toString())!!
                            element.destName = any as String
                        }

                        if (replaces.sourceField =="productId") {
                            val any = replaces.dataMap.get(element.productId.toString())!!
                            element.productName = any as String
                        }

                        // This is assigned inside the replaces loop, so when replaces is empty the
                        // orders keep their previous pkbillTaskState.
                        element.pkbillTaskState = pickBean.pkbillState
                    }
                }

                orderList.addAll(it.list)
                orderAdapter.notifyDataSetChanged()
            }
        })

        // After a reschedule the loader is hidden before the reload starts, so the reload runs
        // without one.
        viewModel.pickupTimeResult.observe(this, Observer {
            hideLoading()
            showToast(R.string.pick_time_changed)
            viewModel.loadPickOrderDetail(pickBean.id)
        })

        viewModel.batchCancelResult.observe(this, Observer {
            viewModel.loadPickOrderDetail(pickBean.id)
        })

        // The result is stored as one of the two numbers according to phoneType and dialed at
        // once; an empty value only shows a toast.
        viewModel.dispatchResult.observe(
            this@PickBillDetailActivity, Observer {
                if (phoneType == "N") {
                    pkTel = it
                    if (!TextUtils.isEmpty(pkTel)) {
                        val intent = Intent(
                            Intent.ACTION_DIAL,
                            Uri.parse("tel:$pkTel")
                        )
                        startActivity(intent)
                    } else {
                        showToast(getString(R.string.pick_no_tel))
                    }
                } else {
                    pkUserTel = it
                    if (!TextUtils.isEmpty(pkUserTel)) {
                        val intent = Intent(
                            Intent.ACTION_DIAL,
                            Uri.parse("tel:$pkUserTel")
                        )
                        startActivity(intent)
                    } else {
                        showToast(getString(R.string.pick_no_tel))
                    }
                }
            })

        // Main detail observer: it stores the bill, resets pkbill, starts the task-order and file
        // loads, then fills the header and sets button visibility by state.
        viewModel.orderDetail.observe(this@PickBillDetailActivity, Observer {
            hideLoading()
            billId = it.id
            detailList.clear()
            detailList.add(it)
            // Resets pkbill from the bill's top-level fields. This undoes any order values copied
            // in by the adapter actions.
            detailList[0].pkbill.let { bill ->
                bill.destId = it.destId
                bill.membershipId = it.membershipId
                bill.apptVol = it.predVol
                bill.apptWeig = it.predActual
                bill.destName = it.destName
                bill.productCode = it.productName
                bill.productId = it.productId
                bill.referenceno = it.referenceno
                bill.apptPcs = it.apptPcs
                bill.isconfirmedWeig =
                    it.isconfirmedWeig
                bill.apptVolcbm = it.apptVolcbm
                bill.apptActual = it.apptActual
            }

            pkTel = it.pkTel
            pkUserTel = it.pkUserTel
            // Loads the task orders for this bill; their response reaches the orderDetailLoaded
            // observer.
            fetchCreateBill(it.id)
            // A timestamp of 0 means unset and shows blank; otherwise it is formatted with the
            // device's default locale and time zone.
            val createTime = if (it.createDatetime != 0L) {
                SimpleDateFormat("yyyy/MM/dd HH:mm").format(
                    it.createDatetime
                )

            } else {
                ""
            }

            val yuyueStartTime = if (it.apptPickupDatetime != 0L) {
                CalenderUtils.getToday(it.apptPickupDatetime)
            } else {
                ""
            }
            val yuyueEndTime = if (it.endPickupDatetime != 0L) {
                CalenderUtils.getToday(it.endPickupDatetime)
            } else {
                ""
            }

            // pkbillFileIds is a comma-separated list of ids, e.g. "7,9" gives [7, 9] and "7"
            // gives [7]; each piece must parse as a Long.
            if (it.pkbillFileIds != "") {
                val simileNameList = ArrayList<Long>()
                if (it.pkbillFileIds.contains(",")) {
                    val split = it.pkbillFileIds.split(",")
                    for (syy in split) {
                        simileNameList.add(syy.toLong())
                    }
                } else {
                    simileNameList.add(it.pkbillFileIds.toLong())
                }

                val list1 = ArrayList<BnUpImgFilePram>()
                viewModel.downloadFiles(simileNameList, list1)
            }

            // Visibility by state. TORECEIVE and RECEIVED show tvBt2, tvBtAdd, imChangeData and
            // lyPickMan. TODISPATCH shows tvBt1, tvBt3, tvBtAdd and imChangeData. PICKUPED shows
            // tvBtAdd and lyPickMan. CANCELEN hides all of them. Any unlisted state leaves the
            // previous visibility and status text.
            if (it.pkbillState != "") {
                when (it.pkbillState) {
                    "TORECEIVE" -> {
                        tvStatus.text = getString(R.string.pick_state_toreceive)
                        tvBt1.visibility = View.GONE
                        tvBt3.visibility = View.GONE
                        tvBt2.visibility = View.VISIBLE
                        tvBtAdd.visibility = View.VISIBLE
                        imChange.visibility = View.GONE
                        imChangeData.visibility = View.VISIBLE
                        lyPickMan.visibility = View.VISIBLE

                    }
                    "CANCELEN" -> {
                        tvBt1.visibility = View.GONE
                        tvBt2.visibility = View.GONE
                        tvBt3.visibility = View.GONE
                        tvBtAdd.visibility = View.GONE
                        tvStatus.text = getString(R.string.pick_state_cancelen)
                        imChange.visibility = View.GONE
                        imChangeData.visibility = View.GONE
                        lyPickMan.visibility = View.GONE
                    }
                    "TODISPATCH" -> {
                        tvStatus.text = getString(R.string.pick_state_todispatch)
                        tvBt1.visibility = View.VISIBLE
                        tvBt3.visibility = View.VISIBLE
                        tvBt2.visibility = View.GONE
                        tvBtAdd.visibility = View.VISIBLE
                        imChange.visibility = View.GONE
                        imChangeData.visibility = View.VISIBLE
                        lyPickMan.visibility = View.GONE
                    }
                    "RECEIVED" -> {
                        tvBt1.visibility = View.GONE
                        tvBt2.visibility = View.VISIBLE
                        tvBt3.visibility = View.GONE
                        tvBtAdd.visibility = View.VISIBLE
                        tvStatus.text = getString(R.string.pick_state_received)
                        imChange.visibility = View.GONE
                        imChangeData.visibility = View.VISIBLE
                        lyPickMan.visibility = View.VISIBLE
                    }
                    "PICKUPED" -> {
                        tvBt1.visibility = View.GONE
                        tvBt2.visibility = View.GONE
                        tvBt3.visibility = View.GONE
                        tvBtAdd.visibility = View.VISIBLE
                        tvStatus.text = getString(R.string.pick_state_pickuped)
                        imChange.visibility = View.GONE
                        imChangeData.visibility = View.GONE
                        lyPickMan.visibility = View.VISIBLE
                        // Only the PICKUPED state loads pickup images and sets up the add-image
                        // button.
                        loadPickupImages(it)
                    }
                    else -> {

                    }
                }
            }
            // Only "APPT" and "IMME" change the badge; any other type keeps the previous text and
            // background.
            when (it.apptType) {
                "APPT" -> {
                    itemType.text = getString(R.string.pick_appt)
                    itemType.background = resources.getDrawable(R.drawable.bg_pick_appt)
                }
                "IMME" -> {
                    itemType.text = getString(R.string.pick_imme)
                    itemType.background = resources.getDrawable(R.drawable.bg_pick_imme)
                }

            }

            pkUserTel = it.pkUserTel
            tvDetailNo.text = it.pkbillNo
            tvDetailPickMan.text = "${it.pkUserName}/${it.pkUserTel}"
            tvDetailVip.text = "${it.membershipName}/${it.membershipAccount}"
            tvDetailCreateMan.text = it.createUserName
            tvDetailCreteTime.text = createTime
            tvDetailCom.text = it.pkCompany
            tvDetailConnect.text = it.pkName
            // Maps the customsType code to its lookup name; with no match, tvDetailBG keeps its
            // previous text.
            for (customsType in customsTypes) {
                if (customsType.fieldNo == it.customsType) {
                    tvDetailBG.text = customsType.fieldName
                }
            }

            tvDetailProduct.text = it.productCode
            tvDetailAddr.text = it.pkAddr + it.pkAddr2
            setAddr(it.pkAddr + it.pkAddr2)

            tvDetailRemark.text = it.apptRemark

            // With no end time, only the start is shown; otherwise the two are joined by a dash.
            if (yuyueEndTime == "") {
                tvDetailYuTime.text = "$yuyueStartTime"
            } else {
                tvDetailYuTime.text = "${yuyueStartTime}-${yuyueEndTime}"
            }

            // Whole numbers lose the decimal: "12.0" shows as "12", and "12.5" stays "12.5". An
            // empty string shows blank, and any other value must parse as a Double.
            val pass = if (it.apptActual == "") {
                ""
            } else {
                if (it.apptActual.toDouble() % 1 == 0.0) {
                    it.apptActual.toDouble().toInt().toString()
                } else {
                    it.apptActual.toDouble().toString()
                }
            }
            var dd = ""
            if (it.apptVolcbm != "") {
                dd = if (it.apptVolcbm.toDouble() % 1 == 0.0) {
                    it.apptVolcbm.toDouble().toInt().toString()
                } else {
                    it.apptVolcbm.toDouble().toString()
                }
            }

            // Both summary views get the same text of pieces, weight and volume.
            tvDetailPcs.text = String.format(
                getString(R.string.pick_mes_detail_total), it.apptPcs, pass, dd
            )
            tvDetailTotal.text = String.format(
                getString(R.string.pick_mes_detail_total),
                it.apptPcs,
                pass,
                dd
            )
        })

        // Every error hides the loader and shows the message in a dialog.
        viewModel.errorMsg.observe(this, Observer {
            hideLoading()
            showDialog(it)
        })

        // Only the value "OK" counts as success and reloads; any other value just hides the
        // loader.
        viewModel.cancelPkResult.observe(this, {
            hideLoading()
            if (it == "OK") {
                showToast(getString(R.string.pick_order_cancelled))
                showLoading(getString(R.string.pick_loading))
                viewModel.loadPickOrderDetail(pickBean.id)
            }
        })

        viewModel.cancelOrderDetail.observe(this) {
            changeList.clear()
            changeList.add(it)
        }

        // Swaps the loader for a fresh one while the detail reloads after this result.
        viewModel.cancelAssignResult.observe(this, Observer {
            hideLoading()
            showToast(getString(R.string.pick_assign_error))
            showLoading(getString(R.string.pick_loading))
            viewModel.loadPickOrderDetail(pickBean.id)
        })

        viewModel.pkOrderResult.observe(this, Observer {
            hideLoading()
            showToast(getString(R.string.pick_cancel_pk_ok))
            showLoading(getString(R.string.pick_loading))
            viewModel.loadPickOrderDetail(pickBean.id)
        })

        // Answers the lyLog click; each emission replaces trackList and opens a new track dialog.
        viewModel.trackList.observe(this, Observer {
            trackList.clear()
            trackList.addAll(it)
            hideLoading()
            PickTrackDialog(this, trackList).show()
        })

        // Follows the user chosen through request 1004; it reloads without showing a loader.
        viewModel.assignResult.observe(this, Observer {
            viewModel.loadPickOrderDetail(pickBean.id)
            showToast(getString(R.string.pick_assign_ok))
        })

        // Each emission rebuilds the adapter over detailImages; a tap opens the viewer with all
        // images, the tapped index and the bill id.
        viewModel.imgFiles.observe(this, Observer {
            detailImages.clear()
            detailImages.addAll(it)
            val list = mutableListOf<String>()

            for (ime in imageIds) {
                list.add(ime.toString())
            }
            adapterImg = AdapterDetailImg(detailImages, object : ItemActionListener {
                override fun onItemAction(type: String, pos: Int) {
                    ARouter.getInstance().build("/zmrj/ShowActivity")
                        .withSerializable("list", detailImages)
                        .withInt("index", pos)
                        .withInt("id", pickBean.id)
                        .navigation()
                }
            })
            rvImg.layoutManager = LinearLayoutManager(this@PickBillDetailActivity, RecyclerView.HORIZONTAL,false)
            rvImg.adapter = adapterImg
        })

        // Each emission rebuilds the adapter over createImages; a tap opens the viewer with the
        // list, the index and type 1.
        viewModel.downloadedFiles.observe(this, Observer {
            createImages.clear()
            createImages.addAll(it)
            adapterImgTwo =
                AdapterCreateImg(createImages, object : ItemActionListener {
                    override fun onItemAction(type: String, pos: Int) {
                        ARouter.getInstance().build("/zmrj/ShowCreateImgActivity")
                            .withSerializable("list", createImages)
                            .withInt("index", pos)
                            .withInt("type", 1)
                            .navigation()
                    }
                })
            rvImgTwo.layoutManager = LinearLayoutManager(this@PickBillDetailActivity, RecyclerView.HORIZONTAL,false)
            rvImgTwo.adapter = adapterImgTwo
        })

        // ACTION_DIAL only opens the dialer with the number filled in, so it needs no call
        // permission; an empty number shows a toast instead.
        lyCall1.setOnClick {
            if (!TextUtils.isEmpty(pkUserTel)) {
                val intent = Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse("tel:$pkUserTel")
                )
                startActivity(intent)
            } else {
                showToast(getString(R.string.pick_no_tel))
            }
        }

        itemCall2.setOnClick {
            if (!TextUtils.isEmpty(pkTel)) {
                val intent = Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse("tel:$pkTel")
                )
                startActivity(intent)
            } else {
                showToast(getString(R.string.pick_no_tel))
            }
        }

        // Asks for confirmation and then requests cancelling the whole pickup bill.
        tvBt1.setOnClick {
            showDismissDialog(
                null,
                getString(R.string.pick_confirm_cancel_pk),
                getString(R.string.pick_cancel),
                getString(R.string.pick_ok)
            ) { _, _ ->
                viewModel.cancelPickOrder(pickBean.id)
            }
        }

        // Asks for confirmation and then requests cancelling the assignment.
        tvBt2.setOnClick {
            showDismissDialog(
                null,
                getString(R.string.pick_confirm_cancel_assign),
                getString(R.string.pick_cancel),
                getString(R.string.pick_ok)
            ) { _, _ ->
                viewModel.cancelAssign(pickBean.id)
            }
        }

        // Opens the user picker; its 1004 OK result carries a BnDPUser under "data", which is then
        // assigned to the bill.
        tvBt3.setOnClick {
            ARouter
                .getInstance()
                .build("/zmrj/DialogDPUser")
                .withSerializable("id", pickBean.id)
                .navigation(this@PickBillDetailActivity, 1004)
        }

        // Requests the operation log; the trackList observer hides the loader and shows the
        // dialog.
        lyLog.setOnClick {
            showLoading(getString(R.string.pick_loading))
            viewModel.loadOperateLog(pickBean.id)
        }

        // Opens waybill creation in "detailAdd" mode with the current detail; a 1001 OK result
        // carries a "data" string used to reload.
        tvBtAdd.setOnClick {
            ARouter.getInstance().build("/zmrj/WaybillCreateActivity")
                .withSerializable("beanDetailAdd", detailList[0])
                .withString("type", "detailAdd")
                .navigation(this@PickBillDetailActivity, 1001)
        }
    }

    /**
     * Splits pickupedFileIds into Int ids, e.g. "3,4" gives [3, 4], requests those files, and
     * offers an add button for the remaining slots, 5 - 2 = 3 here. When pickupedFileIds is empty,
     * imageIds keeps its previous contents.
     */
    private fun loadPickupImages(it: BnPickOrderDetailResp) {
        if (it.pickupedFileIds != "") {
            val simileNameList = mutableListOf<String>()
            imageIds.clear()
            if (it.pickupedFileIds.contains(",")) {
                val splitImg = it.pickupedFileIds.split(",")
                for (imgS in splitImg) {
                    imageIds.add(imgS.toInt())
                    simileNameList.add(imgS)
                }
            } else {
                imageIds.add(it.pickupedFileIds.toInt())
                simileNameList.add(it.pickupedFileIds)
            }
            viewModel.loadImgFiles(imageIds)
        }

        // Five is the image limit: at five or more the button is hidden, and below five the picker
        // is told how many more are allowed.
        if (imageIds.size < 5) {
            bTAddImg.visibility = View.VISIBLE
            bTAddImg.setOnClick {
                ARouter.getInstance().build("/zmrj/DialogPickMesImgAdd")
                    .withInt("imageSize", 5 - imageIds.size)
                    .withInt("id", pickBean.id)
                    .navigation(this@PickBillDetailActivity, 1003)
            }
        } else {
            bTAddImg.visibility = View.GONE
        }

    }

    /**
     * Requests the task orders of the given bill; the orderDetailLoaded observer handles the
     * response.
     */
    private fun fetchCreateBill(pocId: Int) {
        viewModel.loadTaskOrders(pocId)
    }

    /**
     * pkLocation is "lat,lng"; the device position is read from the cached "alat" and "alongt".
     * distanceBetween returns meters, so 2500 shows as "2.5km". Without a comma or a cached
     * latitude, the label is left unchanged.
     */
    @SuppressLint("SetTextI18n")
    private fun showDistance() {
        val la = CacheManager.getInstance().getString("alat")
        val lo = CacheManager.getInstance().getString("alongt")
        if (pickBean.pkLocation.trim().toString() != "" && pickBean.pkLocation.contains(",") && la != "") {
            val laS = pickBean.pkLocation.split(",")[0].toDouble()
            val loS = pickBean.pkLocation.split(",")[1].toDouble()

            val distance = TencentLocationUtils.distanceBetween(
                laS,
                loS,
                la.toDouble(),
                lo.toDouble()
            )
            tvDetailDis.text = "${distance / 1000}km"
        }
    }

    fun setAddr(s: String) {

    }

    /**
     * Request codes: 1001 loads order detail from the returned string and then the task orders,
     * 1002 reloads the task orders, 1003 and 1005 reload the detail, and 1004 assigns the returned
     * user. Only RESULT_OK is acted on.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            showLoading(getString(R.string.pick_loading))
            viewModel.loadPickOrderDetail(pickBean.id)
        }
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // When the returned "data" string is missing, nothing is loaded.
            val list = data?.extras?.getString("data")
            if (list == null) {
                return
            } else {
                showLoading(getString(R.string.pick_loading))
                viewModel.loadOrderDetail(pickBean.id, list)
                viewModel.loadTaskOrders(billId!!)
            }
        }
        //创建运单
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            showLoading(getString(R.string.pick_loading))
            viewModel.loadTaskOrders(billId!!)
        }
        //创建图片
        if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            showLoading(getString(R.string.pick_loading))
            viewModel.loadPickOrderDetail(pickBean.id)
        }
        //改派dpuser
        if (requestCode == 1004 && resultCode == Activity.RESULT_OK) {
            val user = data?.extras?.getSerializable("data") as BnDPUser
            viewModel.assignPickOrder(pickBean.id, user)
        }

        //改单返回
        if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
            viewModel.loadPickOrderDetail(pickBean.id)
        }

    }

    /**
     * Reloads the detail on every resume, including the first one after bindViewModel already
     * asked for it, so edits made on other screens show up on return.
     */
    override fun onResume() {
        super.onResume()
        viewModel.loadPickOrderDetail(pickBean.id)
    }

}
