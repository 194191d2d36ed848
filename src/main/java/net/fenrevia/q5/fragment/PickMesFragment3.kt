/*
 * Shows the pick orders in state PICKUPED inside a PickMesActivity, using a PickOrderViewModel4
 * that it shares with that activity. A pull-to-refresh, unhiding the fragment or resuming it calls
 * loadPickOrders. The view model then pushes the list through pendingOrders, which is copied into
 * pickOrders, reordered by DistanceCalculator and drawn by AdapterPickMes. Row actions from the
 * adapter open the detail screen, ask the view model for a phone number, start navigation in an
 * installed map app, or open the photo-add dialog. Phone numbers and errors come back through
 * their own LiveData observers.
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
import java.io.Serializable
import kotlinx.android.synthetic.main.fragment_pickmes3.*
import net.fenrevia.libroot.base.ViewModelFragment
import net.fenrevia.libroot.util.UtSp
import net.fenrevia.libroot.util.ViewUtils
import net.fenrevia.q5.R
import net.fenrevia.q5.activity.PickMesActivity
import net.fenrevia.q5.adapter.AdapterPickMes
import net.fenrevia.q5.adapter.ItemActionListener
import net.fenrevia.q5.dialog.ListDialog
import net.fenrevia.q5.dialog.ListSelectListener
import net.fenrevia.q5.model.BnMaps
import net.fenrevia.q5.model.pram.BnPickOrderPram
import net.fenrevia.q5.model.resp.BnPickOrderRespBean
import net.fenrevia.q5.util.MapAppDetector
import net.fenrevia.q5.util.MapLauncher
import net.fenrevia.q5.util.DistanceCalculator
import net.fenrevia.q5.viewmodel.PickOrderViewModel4

/**
 * 取件单
 *
 */
@SuppressLint("ValidFragment")
class PickMesFragment3 : ViewModelFragment<PickOrderViewModel4>() {
    /**
     * Set only in onHiddenChanged and false at start, so onResume refreshes and error dialogs
     * appear only after the fragment has been unhidden at least once.
     */
    private var shown: Boolean = false
    private lateinit var adapterSign: AdapterPickMes
    /**
     * Destination coordinates of the order last chosen for navigation. Action "6" writes them and
     * the navigateWith methods read them, so they must be set before any of those methods runs.
     */
    var latitude: Double = 0.toDouble()
    var longitude: Double = 0.toDouble()
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place rather than
     * replaced.
     */
    private val pickOrders: ArrayList<BnPickOrderRespBean> = ArrayList()
    /**
     * Pick-up address of the order chosen for navigation; when it is empty, no map app is offered.
     */
    private var address: String = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_pickmes3

    }

    override fun initViews() {
        // The view model is scoped to the host activity, so it and its LiveData are shared with
        // that activity. The cast fails if another activity hosts the fragment.
        viewModel = ViewModelProviders.of(activity as PickMesActivity).get(PickOrderViewModel4::class.java)


    }
    override fun initData() {
        super.initData()
        srlRefreshLoadmore.setOnRefreshListener(
            object : OnRefreshListener {
                override fun onRefresh(it: RefreshLayout) {

                    // The refresh indicator is finished at once; the new list arrives later
                    // through the pendingOrders observer.
                    loadPickOrders()
                    srlRefreshLoadmore.finishRefresh(true)
                }
            })

        adapterSign = AdapterPickMes(pickOrders, object : ItemActionListener {
            override fun onItemAction(type: String, i: Int) {
                // Action types sent by the adapter: "0" opens details, "1" fetches a phone number,
                // "6" starts navigation and "8" adds pickup photos. Any other value does nothing.
                when (type) {
                    "0" -> {

                        ARouter.getInstance().build("/zmrj/PickMesDetailActivity")
                            .withSerializable("bean", pickOrders[i] as Serializable).navigation()

                    }
                    "1" -> {
                        viewModel.loadTelephone(pickOrders[i].pkbillId)
                    }

                    "6" -> {
                        // pkLocation is read as "longitude,latitude". For example, "116.4,39.9"
                        // gives longitude 116.4 and latitude 39.9.
                        if (pickOrders[i].pkLocation != "" && pickOrders[i].pkLocation.contains(",")) {


                                    longitude =
                                        pickOrders[i].pkLocation.split(",")[0].toDouble()
                                    latitude =
                                        pickOrders[i].pkLocation.split(",")[1].toDouble()

                            address = pickOrders[i].pkAddr

                            val list: MutableList<BnMaps> =
                                MapAppDetector.findInstalledMapApps(
                                    activity
                                ).toMutableList()

                            // Collects one label per match: each detected map entry is checked
                            // against three package names. An empty address adds no labels, which
                            // leads to the no-map toast.
                            val list2 = ArrayList<String>()
                            for (bean in list) {
                                if (bean.packages.contains("com.autonavi.minimap") && !TextUtils.isEmpty(
                                        address
                                    )
                                ) {
                                    list2.add(getString(R.string.zmrj_str_amap))
                                }
                                if (bean.packages.contains("com.tencent.map") && !TextUtils.isEmpty(
                                        address
                                    )
                                ) {
                                    list2.add(getString(R.string.zmrj_str_tencent))
                                }
                                if (bean.packages.contains("com.baidu.BaiduMap") && !TextUtils.isEmpty(
                                        address
                                    )
                                ) {
                                    list2.add(getString(R.string.zmrj_str_baidu))
                                }
                            }

                            if (!list2.isEmpty()) {
                                val dialog = ListDialog(activity, list2, object : ListSelectListener {
                                    override fun onListItemSelected(
                                        dialogPlate: ListDialog,
                                        bn: String
                                    ) {


                                        // The picked label is compared with the string resources
                                        // to choose which launcher to run.
                                        if (bn == getString(R.string.zmrj_str_amap)) {
                                            navigateWithAmap(address)
                                        } else if (bn == getString(R.string.zmrj_str_tencent)) {
                                            navigateWithTencentMap(address)
                                        } else if (bn == getString(R.string.zmrj_str_baidu)) {
                                            navigateWithBaiduMap(address)
                                        }

                                        dialogPlate.dismiss()
                                    }
                                })

                                dialog.show()
                            } else {
                                ViewUtils.showToast(getString(R.string.zmrj_str_nomap))
                            }
                        } else {
                            ViewUtils.showToast("定位异常，未获取到经纬度")
                        }
                    }

                    "8" -> {
                        // Existing photo ids are split on commas. For example, "a,b" gives two
                        // ids, so the dialog may add up to 3 more. At five or more ids, nothing
                        // opens.
                        val photos_path =
                            ArrayList<String>()
                        if (pickOrders[i].pickupedFileIds != "") {

                            photos_path.clear()
                            if (pickOrders[i].pickupedFileIds.contains(",")) {
                                val photos =
                                    pickOrders[i].pickupedFileIds.split(",")
                                for (photo in photos) photos_path.add(photo)
                            } else {
                                photos_path.add(pickOrders[i].pickupedFileIds)
                            }
                        }
                        if (photos_path.size < 5) {

                            ARouter.getInstance().build("/zmrj/DialogPickMesImgAdd")
                                .withInt("imageSize", 5 - photos_path.size)
                                .withInt("id", pickOrders[i].id).navigation()
                        }
                    }


                }
            }
        })
        rvSignLog.layoutManager = LinearLayoutManager(activity)
        rvSignLog.adapter = adapterSign
        // Each new list replaces pickOrders, is reordered by distance, and shows or hides the
        // empty image. Null values are ignored.
        viewModel.pendingOrders.observe(
            this@PickMesFragment3,
            object : Observer<List<BnPickOrderRespBean>> {
                override fun onChanged(users: List<BnPickOrderRespBean>?) {
                    if (users != null) {
                        // 更新 UI
                        pickOrders.clear()
                        pickOrders.addAll(users!!)
                        adapterSign.notifyDataSetChanged()
                        updateList()
                        if (pickOrders.size == 0) {
                            ivRefreshEmpty.visibility = View.VISIBLE
                        } else {
                            ivRefreshEmpty.visibility = View.GONE
                        }
                    }
                }

            })

        viewModel.telephone.observe(
            this@PickMesFragment3,
            object : Observer<String> {
                override fun onChanged(users: String?) {
                    if (!TextUtils.isEmpty(users)) {
                        // ACTION_DIAL only opens the dialer with the number filled in; it does not
                        // place the call.
                        val dialIntent = Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:" + users))
                        startActivity(dialIntent)
                    } else {
                        ViewUtils.showToast(getString(R.string.no_tel))
                    }
                }

            })

        viewModel.errorMessage.observe(
            this@PickMesFragment3,
            object : Observer<String> {
                override fun onChanged(users: String?) {

                    // Errors turn into a dialog only while the fragment is marked visible;
                    // otherwise they are dropped.
                    if (shown!!) {
                        showDialog(users)
                    }

                }

            })
    }

    /**
     * Replaces pickOrders with the result of DistanceCalculator when that result is non-empty;
     * otherwise the incoming order is kept. The adapter is notified either way.
     */
    private fun updateList() {
        // 非空时用处理后的列表替换原数据
        val list = DistanceCalculator.calculatePickDistances(pickOrders)
        if (!list.isEmpty()) {
            pickOrders.clear()
            pickOrders.addAll(list)
        }

        adapterSign.notifyDataSetChanged()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Unhiding calls autoRefresh, which runs the refresh listener and so reloads the orders.
        shown = !hidden


        if (!hidden) {
            srlRefreshLoadmore.autoRefresh()
        }
    }

    override fun onResume() {
        super.onResume()
        // Resume reloads only when the fragment was last marked visible, so a hidden fragment does
        // not issue requests.
        if (shown) {
            srlRefreshLoadmore.autoRefresh()
        }
    }

    /**
     * Navigates from the position stored under "alat" and "alongt", with the stored "city", to the
     * longitude and latitude fields. If "alat" is empty, it returns without any message.
     */
    fun navigateWithBaiduMap(addr: String) {
        if (MapAppDetector.hasBaiduMap(activity)) {
            val av = UtSp.self().getString("alat")
            if (av != "") {
                val av_lati = av.toDouble()
                val av_long = UtSp.self().getString("alongt").toDouble()
                MapLauncher.openBaiduNavigation(activity, av_lati, av_long, UtSp.self().getString("city"), longitude, latitude, addr)
            }
        } else {
            ViewUtils.showToast(getString(R.string.zmrj_str_nobaidu))
        }

    }

    /**
     * Same flow as navigateWithBaiduMap, using the Amap launcher and its own missing-app toast.
     */
    fun navigateWithAmap(addr: String) {
        if (MapAppDetector.hasAmap(activity)) {
            val av = UtSp.self().getString("alat")
            if (av != "") {
                val av_lati = av.toDouble()
                val av_long = UtSp.self().getString("alongt").toDouble()
                MapLauncher.openAmapNavigation(activity, av_lati, av_long, UtSp.self().getString("city"), longitude, latitude, addr)
            }
        } else {
            ViewUtils.showToast(getString(R.string.zmrj_str_noamap))
        }

    }

    /**
     * Same flow as navigateWithBaiduMap, using the Tencent launcher and its own missing-app toast.
     */
    fun navigateWithTencentMap(addr: String) {
        if (MapAppDetector.hasTencentMap(activity)) {
            val av = UtSp.self().getString("alat")
            if (av != "") {
                val av_lati = av.toDouble()
                val av_long = UtSp.self().getString("alongt").toDouble()
                MapLauncher.openTencentNavigation(activity, av_lati, av_long, UtSp.self().getString("city"), longitude, latitude, addr)
            }
        } else {
            ViewUtils.showToast(getString(R.string.zmrj_str_notencent))
        }
    }

    /**
     * Requests orders in state PICKUPED with an empty keyword, plus the state counts. Results
     * return through the view model's LiveData and are not read here.
     */
    fun loadPickOrders() {
        val pram = BnPickOrderPram()
        pram.pkbillTaskState = "PICKUPED"
        pram.keyword =""
        viewModel.loadPendingOrders(pram)
        viewModel.loadStateCount()
    }
    override fun onDestroyView() {
        super.onDestroyView()

    }


}
