/*
 * Shows a pull-to-refresh list of pick orders and turns each row action into a view model call, a
 * dialog, a phone dial or a map navigation request. The view model belongs to the host
 * PickMesActivity, so its LiveData is the channel through which every result comes back.
 * reloadData sends the current keyword to the view model. The pickOrders observer then refills the
 * shared orders list, re-sorts it by distance and shows or hides the empty image. The result
 * observers show a toast and call autoRefresh, which runs the refresh listener and so calls
 * reloadData again. The visible flag is set by onHiddenChanged and decides when error dialogs and
 * resume refreshes happen.
 */
package net.fenrevia.q5.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_pick_mes_all.*
import net.fenrevia.libroot.base.ViewModelFragment
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.activity.PickMesActivity
import net.fenrevia.q5.adapter.AdapterPickMesAll
import net.fenrevia.q5.adapter.ItemActionListener
import net.fenrevia.q5.dialog.DriverDialog
import net.fenrevia.q5.dialog.DriverListener
import net.fenrevia.q5.dialog.ListDialog
import net.fenrevia.q5.dialog.ListSelectListener
import net.fenrevia.q5.dialog.SignInTimeDialog
import net.fenrevia.q5.dialog.TimeSlotCallback
import net.fenrevia.q5.model.pram.BnPickOrderPram
import net.fenrevia.q5.model.pram.BnTransPram
import net.fenrevia.q5.model.resp.BnDriver
import net.fenrevia.q5.model.resp.BnPickOrderRespBean
import net.fenrevia.q5.util.DistanceCalculator
import net.fenrevia.q5.util.MapAppDetector
import net.fenrevia.q5.util.MapLauncher
import net.fenrevia.q5.viewmodel.PickOrderViewModel4

@SuppressLint("ValidFragment")
class PickMesFragment2 : ViewModelFragment<PickOrderViewModel4>() {

    /**
     * Destination longitude of the order last picked for navigation. Case "6" sets it and the
     * navigate methods read it. It stays 0.0 until then.
     */
    private var pickLng: Double = 0.0
    /**
     * Destination latitude, filled from the first part of the order's pkLocation in case "6".
     */
    private var pickLat: Double = 0.0
    /**
     * The same list instance is passed to the adapter, so it is cleared and refilled in place
     * rather than replaced. The positions passed to action callbacks index into it.
     */
    private val orders = ArrayList<BnPickOrderRespBean>()
    private lateinit var adapterSign: AdapterPickMesAll
    /**
     * Holds a copy of the latest viewModel.drivers value.
     */
    private val drivers = ArrayList<BnDriver>()
    /**
     * Starts false and only becomes true when onHiddenChanged(false) runs. Until then onResume
     * does not refresh and error messages do not open dialogs.
     */
    private var visible = false
    /**
     * Address of the order chosen for navigation. If it is empty, no map app is offered and the
     * no-map toast is shown instead.
     */
    private var addr = ""
    /**
     * Last search term. Every reload sends it, pull-to-refresh included, so a search filter stays
     * in place until search is called again.
     */
    private var keyword = ""
    override fun getLayoutId(): Int = R.layout.fragment_pick_mes_all

    override fun initViews() {
        // Scoping to the activity lets other fragments of PickMesActivity share this instance. The
        // cast fails if the host is any other activity.
        viewModel = ViewModelProviders.of(activity as PickMesActivity).get(PickOrderViewModel4::class.java)
    }

    override fun initData() {
        super.initData()

        // Starts the reload and ends the spinner at once, without waiting for the data. Every
        // autoRefresh call in this class ends up here.
        srlRefreshLoadmore.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                reloadData()
                srlRefreshLoadmore.finishRefresh(true)

            }
        })

        // The adapter supplies the type string. Types not listed below do nothing.
        adapterSign = AdapterPickMesAll(orders, object : ItemActionListener {
            override fun onItemAction(type: String, position: Int) {
                when (type) {
                    "0" -> {
                        ARouter.getInstance()
                                .build("/zmrj/PickMesDetailActivity")
                                .withSerializable("bean", orders[position])
                                .navigation()
                    }
                    "1" -> {

                        // The number arrives later through the telephone LiveData, whose observer
                        // opens the dialer.
                        viewModel.loadTelephone(orders[position].pkbillId)

                    }
                    "2" -> viewModel.receiveOrders(orders[position].id)
                    "3" -> {

                        ARouter.getInstance().build("/zmrj/DialogPickMesImg")
                                .withSerializable("bean", orders[position])
                                .navigation()

                    }
                    "4" -> {
                        // The dialog gets the order's pkbillId. The transfer itself uses the
                        // order's id together with the chosen driver's name, id and tel. The
                        // outcome comes back through transferResult.
                        DriverDialog(
                                activity,
                                orders[position].pkbillId,
                                object : DriverListener {
                                    override fun onDriverSelected(dialogPlate: DriverDialog, bn: BnDriver) {
                                        dialogPlate?.dismiss()
                                        var pram = BnTransPram()
                                        pram.pkUserName = bn.userName
                                        pram.pkUserId = bn.id
                                        pram.pkUserTel = bn.tel
                                        pram.id = orders[position].id
                                        viewModel.transferOrder(pram)

                                    }
                                }
                        ).show()
                    }
                    "6" -> {
                        // pkLocation is read as "lat,lng". For example, "30.5,114.3" gives pickLat
                        // 30.5 and pickLng 114.3. Both parts must parse as numbers.
                        if (orders[position].pkLocation != "" && orders[position].pkLocation.contains(",")) {
                            setPickLat(orders[position].pkLocation.split(",")[0].toDouble())
                            setPickLng(orders[position].pkLocation.split(",")[1].toDouble())
                            addr = orders[position].pkAddr

                            // A menu label is added for each known map package found, but only
                            // when addr is non-empty.
                            val installedMapApps = MapAppDetector.findInstalledMapApps(activity) // 获取已安装地图应用列表
                            val mapAppList: MutableList<String> = arrayListOf();
                            for (maps in installedMapApps) {
                                if (maps.packages.contains("com.autonavi.minimap")&&!TextUtils.isEmpty(addr)) {
                                    mapAppList.add(getString(R.string.navi_by_amap))
                                }  // 高德地图
                                if (maps.packages.contains("com.tencent.map") &&!TextUtils.isEmpty(addr)) {
                                    mapAppList.add(getString(R.string.navi_by_tencent))
                                }  // 腾讯地图
                                if (maps.packages.contains("com.baidu.BaiduMap")&&!TextUtils.isEmpty(addr)) {
                                    mapAppList.add(getString(R.string.navi_by_baidu))
                                }  // 百度地图
                            }
                            if (mapAppList.isEmpty()) {
                                ViewUtils.showToast(getString(R.string.no_map_app))
                            } else {
                                // The chosen label is matched back to a map app by comparing it
                                // with the same string resources used to build the menu.
                                ListDialog(activity, mapAppList, object : ListSelectListener {
                                    override fun onListItemSelected(dialogPlate: ListDialog, bn: String) {

                                        if (bn == getString(R.string.navi_by_amap)) {
                                            navigateAmap(addr)
                                        } else if (bn == getString(R.string.navi_by_tencent)) {
                                            navigateTencent(addr)
                                        } else if (bn == getString(R.string.navi_by_baidu)) {
                                            navigateBaidu(addr)
                                        }
                                        dialogPlate.dismiss()

                                    }

                                }).show()
                            }

                        } else {
                            ViewUtils.showToast("定位异常，未获取到经纬度")
                        }
                    }
                    "7" -> {
                        // The chosen start and end times are sent with the order's pkbillId. The
                        // result arrives through pickupTimeResult.
                        SignInTimeDialog(activity, object : TimeSlotCallback {
                            override fun onSlotChosen(start: Long, end: Long) {
                                viewModel.updatePickupTime(orders[position].pkbillId, start, end)

                            }

                        }).show()

                    }

                }
            }
        }

        )
        rvSignLog.layoutManager = LinearLayoutManager(getActivity())
        rvSignLog.adapter = adapterSign

        // Replaces the cached driver list with each new emission.
        viewModel.drivers.observe(this, Observer {
            drivers.clear()
            drivers.addAll(it)
        })

        // The loading indicator is hidden for every error, but the dialog is shown only while the
        // fragment is visible.
        viewModel.errorMessage.observe(this, Observer {
            hideLoading()
            if (visible) {
                showDialog(it)
            }
        })
        viewModel.telephone.observe(this, Observer {
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
            // An empty or null number shows a toast instead.
            if (!TextUtils.isEmpty(it)) {//跳转电话
                val intent = Intent(Intent.ACTION_DIAL)
                val data = Uri.parse("tel:${it}")
                intent.data = data
                startActivity(intent)
            } else {
                ViewUtils.showToast(getString(R.string.no_drivier_telphone_alxert))
            }
        })

        viewModel.receivingResult.observe(this, Observer {
            // Only the exact string "OK" counts as success. Any other value is ignored without
            // feedback.
            if (it == "OK") {
                ViewUtils.showToast(getString(R.string.assigned_order_alert))
                srlRefreshLoadmore.autoRefresh()
            }
        })
        // Every emission gets the same toast and a refresh, whatever its value.
        viewModel.transferResult.observe(this, Observer {
            hideLoading()
            ViewUtils.showToast(getString(R.string.assign_order_err_alert))
            srlRefreshLoadmore.autoRefresh()
        })
        viewModel.pickOrders.observe(this, Observer {
            // A null value is ignored. updateOrderList re-sorts the refilled list and notifies the
            // adapter a second time.
            if (it != null) {

                orders.clear()
                orders.addAll(it)
                adapterSign.notifyDataSetChanged()
                updateOrderList()
                if (orders.size == 0) {
                    ivRefreshEmpty.visibility = View.VISIBLE
                } else {
                    ivRefreshEmpty.visibility = View.GONE
                }
            }
        })
        // Like transferResult: every emission shows the same toast and refreshes the list.
        viewModel.pickupTimeResult.observe(this, Observer {
            hideLoading()
            ViewUtils.showToast(R.string.set_pickorder_time_err)
            srlRefreshLoadmore.autoRefresh()
        })
    }

    /**
     * Showing the fragment after it was hidden reloads the list through the refresh listener.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        visible = !hidden
        if (!hidden) {
            srlRefreshLoadmore.autoRefresh()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Only refreshes after the fragment has been shown through onHiddenChanged.
        if (visible) {
            srlRefreshLoadmore.autoRefresh()
        }
    }

    /**
     * Stores the keyword first so that reloadData and later refreshes both use it. finishRefresh
     * closes any spinner still running.
     */
    fun search(ky: String) {
        keyword = ky
        reloadData()
        srlRefreshLoadmore.finishRefresh()

    }

    /**
     * The same pattern is used for all three map apps. The origin comes from the cached keys
     * "alat", "alongt" and "city", and the destination from pickLat and pickLng. If the cached
     * "alat" is empty, nothing happens and no message is shown.
     */
    fun navigateBaidu(addr: String) {
        if (MapAppDetector.hasBaiduMap(activity)) {
            if (CacheManager.self().getString("alat") != "") {
                var latitude = CacheManager.self().getString("alat").toDouble()
                var longitude = CacheManager.self().getString("alongt").toDouble()
                MapLauncher.openBaiduNavigation(
                        activity,
                        latitude, longitude, CacheManager.self().getString("city"),
                        pickLat, pickLng, addr
                )
            }
        } else {
            ViewUtils.showToast(getString(R.string.no_baidu_map))
        }
    }

    /**
     * Same as navigateBaidu, but for Amap: it checks for the app, then for a cached latitude.
     */
    fun navigateAmap(addr: String) {
        if (MapAppDetector.hasAmap(activity)) {
            if (CacheManager.self().getString("alat") != "") {
                var latitude = CacheManager.self().getString("alat").toDouble()
                var longitude = CacheManager.self().getString("alongt").toDouble()

                MapLauncher.openAmapNavigation(
                        activity,
                        latitude, longitude, CacheManager.self().getString("city"),
                        pickLat, pickLng, addr
                )
            }
        } else {
            ViewUtils.showToast(getString(R.string.no_amap_map))
        }
    }

    /**
     * Same as navigateBaidu, but for Tencent Map.
     */
    fun navigateTencent(addr: String) {
        if (MapAppDetector.hasTencentMap(activity)) {
            if (CacheManager.self().getString("alat") != "") {
                var latitude = CacheManager.self().getString("alat").toDouble()
                var longitude = CacheManager.self().getString("alongt").toDouble()
                MapLauncher.openTencentNavigation(
                        activity,
                        latitude, longitude, CacheManager.self().getString("city"),
                        pickLat, pickLng, addr
                )
            }
        } else {
            ViewUtils.showToast(getString(R.string.no_tencoent_map))
        }
    }

    /**
     * The sorted result replaces the contents only when it is non-empty. An empty result leaves
     * the list in its previous order.
     */
    private fun updateOrderList() {
        //更新远近
        val sortedOrders = DistanceCalculator.calculatePickDistances(orders)
        if (!sortedOrders.isEmpty()) {
            orders.clear()
            orders.addAll(sortedOrders)
        }
        adapterSign.notifyDataSetChanged()
    }

    /**
     * Called from case "6" before a navigation choice is shown.
     */
    fun setPickLat(a: Double) {
        pickLat = a
    }

    fun setPickLng(a: Double) {
        pickLng = a
    }

    /**
     * Each reload asks for both the order list and the state counts. Both results arrive later
     * through the view model's LiveData.
     */
    fun reloadData() {
        var pram = BnPickOrderPram()
        pram.pkbillTaskState = ""
        pram.keyword = keyword
        viewModel.loadPickOrders(pram)
        viewModel.loadStateCount()


    }


}
