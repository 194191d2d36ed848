/*
 * Shows a pull-to-refresh list of pick orders in the "RECEIVED" task state and lets the user act
 * on each row. Data flows one way: a refresh calls loadPickOrders, the shared PickOrderViewModel4
 * publishes results through LiveData, and the observers set up in initData rewrite the pickOrders
 * list, sort it through DistanceCalculator and notify the adapter. Row actions come back as string
 * codes from AdapterPickMes and are sent to the ViewModel, to routed screens, to dialogs or to an
 * external map app. initViews must run before initData, because every observer and action reads
 * viewModel.
 */
package net.fenrevia.q5.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import net.fenrevia.libroot.base.ViewModelFragment
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.activity.PickMesActivity
import net.fenrevia.q5.adapter.AdapterPickMes
import net.fenrevia.q5.adapter.ItemActionListener
import net.fenrevia.q5.dialog.DriverDialog
import net.fenrevia.q5.dialog.DriverListener
import net.fenrevia.q5.dialog.ListDialog
import net.fenrevia.q5.dialog.ListSelectListener
import net.fenrevia.q5.dialog.SignInTimeDialog
import net.fenrevia.q5.dialog.TimeSlotCallback
import net.fenrevia.q5.model.BnMaps
import net.fenrevia.q5.model.pram.BnPickOrderPram
import net.fenrevia.q5.model.pram.BnTransPram
import net.fenrevia.q5.model.resp.BnDriver
import net.fenrevia.q5.model.resp.BnPickOrderRespBean
import net.fenrevia.q5.util.DistanceCalculator
import net.fenrevia.q5.util.MapAppDetector
import net.fenrevia.q5.util.MapLauncher
import net.fenrevia.q5.viewmodel.PickOrderViewModel4

@SuppressLint("ValidFragment")
class PickMesFragment : ViewModelFragment<PickOrderViewModel4>() {
    /**
     * Set only in onHiddenChanged, so it stays false until the fragment has been hidden or shown
     * at least once. While false, onResume does not refresh and errorMessage shows no dialog.
     */
    private var visible = false
    /**
     * Destination coordinates. They are written by the navigation action and read by the navigate*
     * methods after the user picks a map app.
     */
    var targetLat = 0.0
    var targetLng = 0.0
    private var targetAddr = ""
    /**
     * The adapter's backing list. It is changed in place rather than replaced, because the adapter
     * was built on this same instance.
     */
    private val pickOrders = ArrayList<BnPickOrderRespBean>()
    private lateinit var adapter: AdapterPickMes


    private val drivers = ArrayList<BnDriver>()
    /**
     * Replaces the list with DistanceCalculator's result only when that result is non-empty. An
     * empty result leaves the current rows as they are, and the adapter is notified either way.
     */
    private fun reloadPickOrders() {
        val sortedPickOrders = DistanceCalculator.calculatePickDistances(pickOrders)
        if (sortedPickOrders.isNotEmpty()) {  // ✅ 确保有数据再更新
            pickOrders.clear()
            pickOrders.addAll(sortedPickOrders)
        }
        adapter.notifyDataSetChanged()


    }


    override fun getLayoutId(): Int {
        return R.layout.layout_refresh_loadmore
    }

    override fun initViews() {
        // The cast means this fragment must be hosted by PickMesActivity. The ViewModel is scoped
        // to that activity, so it is shared with anything else there that asks for
        // PickOrderViewModel4.
        val activity = activity as PickMesActivity
        viewModel = ViewModelProviders.of(activity).get(PickOrderViewModel4::class.java)

    }

    override fun initData() {
        super.initData()
        requireView().findViewById<SmartRefreshLayout>(R.id.srlRefreshLoadmore)
            .setOnRefreshListener {
                // loadPickOrders only starts the requests, so the spinner stops at once. New rows
                // arrive later through the transferOrders observer.
                loadPickOrders()
                requireView().findViewById<SmartRefreshLayout>(R.id.srlRefreshLoadmore)
                    .finishRefresh(true)
            }

        // Row callbacks carry an action code and the adapter position. The position indexes
        // pickOrders as it stands when the callback runs, and codes with no branch here are
        // ignored.
        adapter = AdapterPickMes(pickOrders, object : ItemActionListener {
            override fun onItemAction(type: String, position: Int) {
                when (type) {
                    "0" -> {
                        ARouter.getInstance().build("/zmrj/PickMesDetailActivity")
                            .withSerializable("bean", pickOrders[position])
                            .navigation()
                    }
                    "1" -> {
                        viewModel.loadTelephone(pickOrders[position].pkbillId)
                    }
                    "3" -> {
                        ARouter.getInstance().build("/zmrj/DialogPickMesImg")
                            .withSerializable("bean", pickOrders[position])
                            .navigation()

                    }
                    "4" -> {
                        // Code "4" opens a driver picker for this bill. The chosen driver's name,
                        // id and phone are sent with the order id to transferOrder, and the result
                        // comes back through transferResult.
                        var pkbillId = pickOrders[position].pkbillId
                        //转派
                        val driverListener = object : DriverListener {
                            override fun onDriverSelected(dialogPlate: DriverDialog, bn: BnDriver) {
                                dialogPlate.dismiss()
                                val bean = BnTransPram()
                                bean.pkUserName = (bn.userName)
                                bean.pkUserId = (bn.id)
                                bean.pkUserTel = (bn.tel)
                                bean.id = (pickOrders[position].id)
                                viewModel.transferOrder(bean)
                            }
                        }
                        DriverDialog(activity, pkbillId, driverListener).show()
                    }
                    "6" -> {
                        // Code "6": pkLocation must be "lat,lng". For example, "30.5,114.3" gives
                        // targetLat 30.5 and targetLng 114.3. Without a comma a toast is shown and
                        // onItemAction returns early.
                        if (pickOrders[position].pkLocation != "" && pickOrders[position].pkLocation.contains(
                                ","
                            )
                        ) {
                            targetLat =
                                pickOrders[position].pkLocation.split(",").get(0).toDouble()
                            targetLng =
                                pickOrders[position].pkLocation.split(",").get(1).toDouble()
                            targetAddr = pickOrders[position].pkAddr
                        } else {
                            ViewUtils.showToast("定位异常，未获取到经纬度")
                            return
                        }
                        //检查已安装的地图应用
                        val installedMaps: List<BnMaps> =
                            MapAppDetector.findInstalledMapApps(activity)
                        // For each detected map app, every label whose package appears in its
                        // packages list is added. Nothing is added when targetAddr is empty, which
                        // leads to the no-map-app toast.
                        val nameList = ArrayList<String>()
                        for (installedMap in installedMaps) {
                            if (installedMap.packages!!
                                    .contains("com.autonavi.minimap") && !TextUtils.isEmpty(targetAddr)
                            ) {
                                nameList.add(getString(R.string.gaode_map))
                            }
                            if (installedMap.packages!!
                                    .contains("com.tencent.map") && !TextUtils.isEmpty(targetAddr)
                            ) {
                                nameList.add(getString(R.string.tencent_map))
                            }
                            if (installedMap.packages!!
                                    .contains("com.baidu.BaiduMap") && !TextUtils.isEmpty(targetAddr)
                            ) {
                                nameList.add(getString(R.string.baidu_map))
                            }
                        }

                        if (nameList.size > 0) {
                            ListDialog(
                                activity,
                                nameList,
                                object : ListSelectListener {
                                    override fun onListItemSelected(
                                        dialogPlate: ListDialog,
                                        item: String
                                    ) {
                                        // The chosen label is matched against the same string
                                        // resources used to build nameList. That choice decides
                                        // which navigate* method runs with the stored target.
                                        if (item == getString(R.string.gaode_map)) {
                                            //高德地图
                                            navigateAmap(targetAddr)
                                        } else if (item == getString(R.string.tencent_map)) {
                                            //腾讯地图
                                            navigateTencent(targetAddr)
                                        } else if (item == getString(R.string.baidu_map)) {
                                            //百度地图
                                            navigateBaidu(targetAddr)
                                        }
                                        dialogPlate.dismiss()
                                    }
                                }
                            ).show()
                        } else {
                            ViewUtils.showToast(getString(R.string.no_map_app))
                        }
                    }
                    "7" -> {

                        // Code "7": the chosen start and end values go to updatePickupTime with
                        // this row's bill id, and the result comes back through pickupTimeResult.
                        SignInTimeDialog(activity, object : TimeSlotCallback {
                            override fun onSlotChosen(startTime: Long, endTime: Long) {
                                viewModel.updatePickupTime(pickOrders[position].pkbillId,startTime, endTime)
                            }
                        }).show()

                    }

                }

            }

        })
        val rvSignLog = requireView().findViewById<RecyclerView>(R.id.rvSignLog)
        rvSignLog.layoutManager = LinearLayoutManager(getActivity())
        rvSignLog.adapter = adapter
        // Keeps a copy of the latest driver list from the ViewModel.
        viewModel.drivers.observe(this, object : Observer<List<BnDriver>> {
            override fun onChanged(t: List<BnDriver>) {
                drivers.clear()
                drivers.addAll(t)
            }
        })
        // The code "1" action leads here. ACTION_DIAL opens the dialer with the number filled in
        // and does not place the call. A null or empty number shows a failure toast instead.
        viewModel.telephone.observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                if (!TextUtils.isEmpty(t)) {
                    val intent = Intent(Intent.ACTION_DIAL)
                    val data = Uri.parse("tel:" + t)
                    intent.setData(data)
                    startActivity(intent)
                } else {
                    ViewUtils.showToast(getString(R.string.call_failed))
                }
            }
        })



        // The loading indicator is always hidden, but the dialog appears only while this fragment
        // is marked visible.
        viewModel.errorMessage.observe(this, object : Observer<String> {
            override fun onChanged(t: String) {
                hideLoading()
                if (visible) {
                    showDialog(t)
                }
            }
        })

        // Only the exact value "OK" counts as success. autoRefresh triggers the refresh listener
        // above, which reloads the list; any other value is ignored silently.
        viewModel.transferResult.observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                if (t == "OK") {
                    ViewUtils.showToast(getString(R.string.change_success))
                    requireView().findViewById<SmartRefreshLayout>(R.id.srlRefreshLoadmore)
                        .autoRefresh()
                }
            }
        })
        // A null list is ignored. Otherwise the rows are replaced, sorted by distance, and the
        // empty view is shown exactly when no rows are left.
        viewModel.transferOrders.observe(this, object : Observer<List<BnPickOrderRespBean>?> {
            override fun onChanged(bnPickOrderRespBeans: List<BnPickOrderRespBean>?) {
                bnPickOrderRespBeans?.let {
                    pickOrders.clear()
                    pickOrders.addAll(bnPickOrderRespBeans)
                    adapter.notifyDataSetChanged()
                    reloadPickOrders()

                    if (pickOrders.size == 0) {
                        requireView().findViewById<LinearLayout>(R.id.ivRefreshEmpty).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.ivRefreshEmpty).visibility =
                            View.GONE
                    }
                }
            }
        })

        // Every emitted value, null included, is treated as success: a toast is shown and the list
        // refreshes.
        viewModel.pickupTimeResult.observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                hideLoading()
                ViewUtils.showToast(R.string.update_ok);
                requireView().findViewById<SmartRefreshLayout>(R.id.srlRefreshLoadmore).autoRefresh()

            }
        })


    }

    /**
     * Showing the fragment again after hide/show always triggers a refresh, and through it a
     * reload.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        visible = !hidden
        if (!hidden)
            requireView().findViewById<SmartRefreshLayout>(R.id.srlRefreshLoadmore).autoRefresh()

    }

    override fun onResume() {
        super.onResume()
        // Refreshes on resume only if onHiddenChanged has already marked the fragment as shown.
        if (visible) {
            requireView().findViewById<SmartRefreshLayout>(R.id.srlRefreshLoadmore).autoRefresh()
        }
    }


    /**
     * 跳转百度地图客户端
     */
    fun navigateBaidu(addr: String) {
        // The origin comes from the cached "alat", "alongt" and "city" values. The destination is
        // targetLat/targetLng, set by the code "6" action. If "alat" is empty, nothing happens and
        // no message is shown.
        if (MapAppDetector.hasBaiduMap(activity)) {
            // 调用百度地图客户端
            //当前经纬度--终点信息
            if (CacheManager.getInstance().getString("alat") != "") {
                MapLauncher.openBaiduNavigation(
                    activity,
                    CacheManager.getInstance().getString("alat").toDouble(),
                    CacheManager.getInstance().getString("alongt").toDouble(),
                    CacheManager.getInstance().getString("city"),
                    targetLat,
                    targetLng,
                    addr
                )
            }
        } else {
            ViewUtils.showToast(getString(R.string.please_package_install_baidu_map))
        }
    }

    /**
     * 跳转高德地图客户端
     */
    fun navigateAmap(addr: String) {
        // Uses the same origin and destination rules as navigateBaidu: cached position as the
        // start, the stored target as the end, and no action when "alat" is empty.
        if (MapAppDetector.hasAmap(activity)) {
            // 调用高德地图客户端
            //当前经纬度--终点信息
            if (CacheManager.getInstance().getString("alat") != "") {
                MapLauncher.openAmapNavigation(
                    activity,
                    CacheManager.getInstance().getString("alat").toDouble(),
                    CacheManager.getInstance().getString("alongt").toDouble(),
                    CacheManager.getInstance().getString("city"),
                    targetLat,
                    targetLng,
                    addr
                )
            }
        } else {
            ViewUtils.showToast(getString(R.string.please_package_install_amap_map))
        }
    }


    /**
     * 跳转腾讯地图客户端
     */
    fun navigateTencent(addr: String) {
        // Follows the same rules as the other navigate* methods. It shows a toast only when the
        // app is not detected.
        if (MapAppDetector.hasTencentMap(activity)) {
            // 调用腾讯地图客户端
            //当前经纬度--终点信息
            if (CacheManager.getInstance().getString("alat") != "") {
                MapLauncher.openTencentNavigation(
                    activity,
                    CacheManager.getInstance().getString("alat").toDouble(),
                    CacheManager.getInstance().getString("alongt").toDouble(),
                    CacheManager.getInstance().getString("city"),
                    targetLat,
                    targetLng,
                    addr
                )
            }
        } else {
            ViewUtils.showToast(getString(R.string.please_package_install_tencent_map))
        }
    }

    /*加载列表数据*/
    fun loadPickOrders() {
        // Always asks for orders in state "RECEIVED" with an empty keyword, then asks for the
        // state counts. Both results come back asynchronously through the ViewModel's LiveData.
        val pramsB = BnPickOrderPram()
        pramsB.pkbillTaskState = ("RECEIVED")
        pramsB.keyword = ("")
        viewModel.loadTransferOrders(pramsB)
        viewModel.loadStateCount()

    }



    override fun onDestroyView() {
        super.onDestroyView()

    }
}
