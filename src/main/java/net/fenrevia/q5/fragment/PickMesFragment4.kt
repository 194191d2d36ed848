/*
 * Shows the pick orders still waiting to be received and lets the user open an order, dial its
 * contact, receive it or start turn-by-turn navigation to its pickup point in an installed map
 * app. A pull-to-refresh, or an autoRefresh call, triggers loadPickOrders. That call makes the
 * shared view model fetch data, and the view model's LiveData observers then fill pickOrders,
 * re-sort it by distance and redraw the list. Item taps arrive as type codes through
 * ItemActionListener. Navigation keeps the tapped order's coordinates in destLat and destLng,
 * which the navigate methods read later as the destination.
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
import net.fenrevia.q5.dialog.ListDialog
import net.fenrevia.q5.dialog.ListSelectListener
import net.fenrevia.q5.model.pram.BnPickOrderPram
import net.fenrevia.q5.model.resp.BnPickOrderRespBean
import net.fenrevia.q5.util.DistanceCalculator
import net.fenrevia.q5.util.MapAppDetector
import net.fenrevia.q5.util.MapLauncher
import net.fenrevia.q5.viewmodel.PickOrderViewModel4

@SuppressLint("ValidFragment")
class PickMesFragment4 : ViewModelFragment<PickOrderViewModel4>() {

    /**
     * Set only in onHiddenChanged, so it stays false until the fragment has been hidden or shown
     * at least once. It gates the error dialog and the refresh in onResume.
     */
    private var visible = false
    /**
     * Destination coordinates parsed from the last tapped order's pkLocation. They must be set
     * before any navigate method runs.
     */
    var destLat = 0.0
    var destLng = 0.0
    private lateinit var adapterSign: AdapterPickMes
    /**
     * Backing list handed to the adapter. It is cleared and refilled in place so the adapter keeps
     * the same instance.
     */
    private val pickOrders = ArrayList<BnPickOrderRespBean>()
    private var address = ""

    override fun initViews() {
        // The view model is scoped to the host activity, so the activity and anything else asking
        // it for PickOrderViewModel4 share one instance. The host must be a PickMesActivity or the
        // cast fails.
        viewModel = ViewModelProviders.of(activity as PickMesActivity).get(PickOrderViewModel4::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.pickup_list_fragment
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initData() {
        super.initData()
        // Each refresh only starts the loads and then ends the spinner at once. It does not wait
        // for the data, which arrives later through the pickOrders observer.
        requireView().findViewById<SmartRefreshLayout>(R.id.srlRefreshLoadmore).setOnRefreshListener {
            loadPickOrders()
            requireView().findViewById<SmartRefreshLayout>(R.id.srlRefreshLoadmore).finishRefresh(true)

        }
        // Triggers the refresh listener above, so the first load runs as soon as the data setup
        // starts.
        requireView().findViewById<SmartRefreshLayout>(R.id.srlRefreshLoadmore).autoRefresh()
        adapterSign = AdapterPickMes(pickOrders, object : ItemActionListener {
            override fun onItemAction(type: String, position: Int) {
                when (type) {
                    "0" -> {
                        ARouter.getInstance()
                                .build("/zmrj/PickMesDetailActivity")
                                .withSerializable("bean", pickOrders.get(position))
                                .navigation()
                    }
                    "1" -> {
                        ///拨打电话
                        viewModel.loadTelephone(pickOrders.get(position).pkbillId)
                    }
                    "2" -> {
                        ///接单
                        viewModel.receiveOrders(pickOrders.get(position).id)
                    }
                    "6" -> {
                        // pkLocation is expected as "lat,lng". For example, "30.5,114.3" gives
                        // destLat 30.5 and destLng 114.3. Both parts must parse as doubles.
                        if (pickOrders.get(position).pkLocation != "" && pickOrders.get(position).pkLocation.contains(",")) {
                            destLat = pickOrders.get(position).pkLocation.split(",").get(0).toDouble()
                            destLng = pickOrders.get(position).pkLocation.split(",").get(1).toDouble()
                            address = pickOrders.get(position).pkAddr

                            val detector = MapAppDetector
                            val installedMaps = detector.findInstalledMapApps(activity)
                            val mapNames = ArrayList<String>()
                            for (map in installedMaps) {
                                val packageName = map.packages
                                // A label is added only when the address is non-empty. An order
                                // without pkAddr therefore yields no choices and falls through to
                                // the no-map toast.
                                if (packageName.contains("com.autonavi.minimap") && !TextUtils.isEmpty(address)) {
                                    mapNames.add(getString(R.string.amap))
                                }
                                if (packageName.contains("com.tencent.map") && !TextUtils.isEmpty(address)) {
                                    mapNames.add(getString(R.string.qq_map))
                                }
                                if (packageName.contains("com.baidu.BaiduMap") && !TextUtils.isEmpty(address)) {
                                    mapNames.add(getString(R.string.bd_map))
                                }
                            }
                            if (mapNames.isNotEmpty()) {
                                val listener = object: ListSelectListener {
                                    override fun onListItemSelected(dialogPlate: ListDialog, bn: String) {
                                        // The chosen label is matched back against the same string
                                        // resources used to build mapNames.
                                        if (bn == getString(R.string.amap)) {
                                            navigateAmap(address)
                                        } else if (bn == getString(R.string.qq_map)) {
                                            navigateTencent(address)
                                        } else if (bn == getString(R.string.bd_map)) {
                                            navigateBaidu(address)
                                        }
                                        dialogPlate.dismiss()
                                    }
                                }
                                ListDialog(activity, mapNames, listener).show()
                            } else {
                                ViewUtils.showToast(getString(R.string.no_map_app_info))
                            }
                        } else {
                            ViewUtils.showToast("定位异常，未获取到经纬度")
                        }



                    }
                }
            }

        })
        requireView().findViewById<RecyclerView>(R.id.rvSignLog).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rvSignLog).adapter = adapterSign
        // Any result from receiving an order is treated as success. It reloads the list so the
        // received order drops out of this state filter.
        viewModel.receivingResult.observe(this, object : Observer<String> {
            override fun onChanged(message: String?) {
                ViewUtils.showToast(getString(R.string.receiving_success))
                requireView().findViewById<SmartRefreshLayout>(R.id.srlRefreshLoadmore).autoRefresh()
            }

        })

        viewModel.telephone.observe(this, object : Observer<String> {
            override fun onChanged(telephone: String?) {
                if (!TextUtils.isEmpty(telephone)) {
                    // ACTION_DIAL only opens the dialer with the number filled in. It does not
                    // place the call.
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$telephone"))
                    startActivity(intent)
                } else {
                    ViewUtils.showToast(getString(R.string.load_phone_error))
                }


            }
        })

        viewModel.errorMessage.observe(this, object : Observer<String> {
            override fun onChanged(message: String?) {
                // A hidden instance drops error messages instead of popping a dialog over whatever
                // is on screen.
                if (visible)
                    showDialog(message)
            }

        })

        viewModel.pickOrders.observe(this, object : Observer<List<BnPickOrderRespBean>> {
            override fun onChanged(allOrders: List<BnPickOrderRespBean>?) {
                allOrders?.let {
                    // The view model's list is copied into the local list, so later sorting never
                    // changes the LiveData value.
                    pickOrders.clear()
                    pickOrders.addAll(allOrders)
                    adapterSign.notifyDataSetChanged()
                    // Re-sorts right after the raw list is shown, so the final order on screen is
                    // the distance order.
                    refreshList()
                    if (pickOrders.size == 0) {
                        requireView().findViewById<LinearLayout>(R.id.ivRefreshEmpty).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.ivRefreshEmpty).visibility = View.GONE
                    }

                }
            }
        })
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The refresh runs only when the fragment becomes visible again.
        visible = !hidden

        if (!hidden) {
            requireView().findViewById<SmartRefreshLayout>(R.id.srlRefreshLoadmore).autoRefresh()
        }
    }

    override fun onResume() {
        super.onResume()
        // Because visible starts false, a resume before any hide or show does not refresh here.
        // The first load comes from initData instead.
        if (visible) {
            requireView().findViewById<SmartRefreshLayout>(R.id.srlRefreshLoadmore).autoRefresh()
        }
    }

    fun navigateBaidu(addr: String) {
        val detector = MapAppDetector
        if (detector.hasBaiduMap(activity)) {
            // The origin is read from cached keys "alat", "alongt" and "city". If "alat" is empty,
            // the method does nothing and shows no message. "alongt" must also parse as a double.
            if (CacheManager.self().getString("alat") != "") {
                MapLauncher.openBaiduNavigation(activity, CacheManager.self().getString("alat").toDouble(), CacheManager.self().getString("alongt").toDouble(), CacheManager.self().getString("city"), destLat, destLng, addr)
            }
        } else {
            ViewUtils.showToast(getString(R.string.invite_install_bd_map))
        }
    }

    /**
     * Launches navigation from the cached origin to destLat and destLng. It follows the same rules
     * as navigateBaidu, but for the map app that hasAmap checks.
     */
    fun navigateAmap(addr: String) {
        val detector = MapAppDetector
        if (detector.hasAmap(activity)) {
            if (CacheManager.self().getString("alat") != "") {
                MapLauncher.openAmapNavigation(activity, CacheManager.self().getString("alat").toDouble(), CacheManager.self().getString("alongt").toDouble(), CacheManager.self().getString("city"), destLat, destLng, addr)
            }
        } else {
            ViewUtils.showToast(getString(R.string.invite_install_am_map))
        }
    }

    /**
     * Launches navigation the same way as navigateBaidu, but for the map app that hasTencentMap
     * checks.
     */
    fun navigateTencent(addr: String) {
        val detector = MapAppDetector
        if (detector.hasTencentMap(activity)) {
            if (CacheManager.self().getString("alat") != "") {
                MapLauncher.openTencentNavigation(activity, CacheManager.self().getString("alat").toDouble(), CacheManager.self().getString("alongt").toDouble(), CacheManager.self().getString("city"), destLat, destLng, addr)
            }
        } else {
            ViewUtils.showToast(getString(R.string.invite_install_qq_map))
        }
    }

    /**
     * Requests only orders in the "TORECEIVE" state with an empty keyword. It also asks for the
     * state counts, whose result is not observed in this fragment.
     */
    fun loadPickOrders() {
        val pram = BnPickOrderPram()
        pram.pkbillTaskState = "TORECEIVE"
        pram.keyword = ""
        viewModel.loadPickOrders(pram)
        viewModel.loadStateCount()
    }

    /**
     * 列表进行排序
     */
    private fun refreshList() {
        // If the calculator returns an empty list, the current order is kept as it is. Otherwise
        // the sorted result replaces the list contents.
        val list = DistanceCalculator.calculatePickDistances(pickOrders)
        if (list.isNotEmpty()) {
            pickOrders.clear()
            pickOrders.addAll(list)
        }
        adapterSign.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
