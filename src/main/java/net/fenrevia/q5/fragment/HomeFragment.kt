/*
 * Drives the home screen: it shows location-tracking state, a menu grid built from the cached role
 * tree, three task counters and a notice list. Tracking state lives in the cache under the user
 * number followed by "status": 1 shows the open-location prompt, 2 shows loc_cant, and 3 means
 * updates are running. initViews and the tvLoc click read this state, onLocationChanged sets it to
 * 3, and the close option resets it to 1. Permission checks lead to enableLocation, which starts
 * LocationHelper with a foreground notification; each fix then reaches onLocationChanged, where it
 * is uploaded and cached. The visible flag gates view writes from the location and count
 * callbacks.
 */
package net.fenrevia.q5.fragment

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.BaseQuickAdapter
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import kotlinx.android.synthetic.main.fragment_home.*
import net.fenrevia.libroot.base.DisposableFragment
import net.fenrevia.libroot.http.ApiClient
import net.fenrevia.libroot.rx.BaseObserver
import net.fenrevia.libroot.rx.RxTransformers
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.setOnClick
import net.fenrevia.libroot.util.showToast
import net.fenrevia.q5.R
import net.fenrevia.q5.adapter.AdapterHomeGrid
import net.fenrevia.q5.dialog.NaviDialog
import net.fenrevia.q5.dialog.NaviSelectListener
import net.fenrevia.q5.model.resp.BnHomeTotal
import net.fenrevia.q5.model.resp.BnHomeTotalBean
import net.fenrevia.q5.model.resp.BnInfoMenu
import net.fenrevia.q5.model.resp.BnMsgHome
import net.fenrevia.q5.model.resp.BnMsgHomeBean
import net.fenrevia.q5.util.LocationHelper

class HomeFragment : DisposableFragment(), TencentLocationListener {
    /**
     * Set true in onResume and when the fragment is shown, and false in onPause and when it is
     * hidden.
     */
    var  visible :Boolean = false
        private set
    private var notificationManager: NotificationManager? =null
    /**
     * Marks the channel as registered, so later calls on O and above skip
     * createNotificationChannel. It is per fragment instance, so a new fragment registers the same
     * channel id again.
     */
    private var channelCreated: Boolean = false
    private val gridMenus = ArrayList<BnInfoMenu>()
    /**
     * Cleared on each successful public-notice response before the new entries are added.
     */
    val notices = ArrayList<BnMsgHomeBean>()
    /**
     * Read once at construction. The status cache key is this value followed by "status", so user
     * "U1" uses the key "U1status".
     */
    val userNo =ApiClient.getInfoUser().userNo
    /**
     * The three permissions are checked together, so isGranted is false if any one of them is
     * missing, background location included.
     */
    private val locationPermissions =arrayOf(Permission.ACCESS_COARSE_LOCATION,Permission.ACCESS_BACKGROUND_LOCATION,Permission.ACCESS_FINE_LOCATION)
    private val channelName ="locationdemoBackgroundLocation"

    fun checkLocationPermission() {
        if (!XXPermissions.isGranted(activity, locationPermissions, )) {
            // When the listener runs, it re-checks the denied list rather than assuming the state
            // from when the dialog opened.
            showDismissDialog("提示","需要获取精准定位权限，用于实时定位车辆位置，制定行车路线图，定位数据不会另作他用，不会使用获取的WIFI SSID，不会使用读取基站信息。","拒绝","允许",object :DialogInterface.OnClickListener{
                override fun onClick(dialog: DialogInterface? ,which: Int) {
                    if(XXPermissions.getDenied(activity, locationPermissions, ).size>0){
                        // Requests the same three permissions. Only the grant callback is handled.
                        XXPermissions
                            .with(this@HomeFragment)
                            .permission(Permission.ACCESS_BACKGROUND_LOCATION,Permission.ACCESS_COARSE_LOCATION,Permission.ACCESS_FINE_LOCATION)
                            .request(object : OnPermissionCallback {
                                // Runs for a full or a partial grant alike. enableLocation then
                                // decides by provider state.
                                override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                                    enableLocation()
                                }
                            })
                    }else{
                        // Same steps as enableLocation: start updates when a GPS or network
                        // provider is on, otherwise open the system location settings.
                        if(isLocationEnabled(activity)){
                            tvLoc.text= getString(R.string.loc_loading)
                            LocationHelper.startLocationUpdates(this@HomeFragment, buildForegroundNotification()!!)
                        }else{
                            //引导用户开启权限
                            val locationIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                            startActivity(locationIntent)
                        }
                    }
                }
            })

        } else {
            enableLocation()
        }
    }

    fun stopLocationUpdates(){
        LocationHelper.stopLocationUpdates(this@HomeFragment)
    }
    override fun getLayoutId(): Int =R.layout.fragment_home

    override fun initData() {


    }

    override fun initViews() {
        // Defaults to 1 when nothing is stored for this user. Status 3 restarts tracking on view
        // creation through the permission check.
        val stauts = CacheManager.getInstance().getInt(userNo+"status", 1);
        when(stauts){
            1->{
                tvLoc.text= getString(R.string.loc_open_loc)
            }
            2->{
                tvLoc.text= getString(R.string.loc_cant)
            }
            3->{
                tvLoc.text= getString(R.string.loc_loading)
                checkLocationPermission()
            }
            else->{

            }
        }
        // Re-reads the status on each tap, because onLocationChanged and the close option change
        // it after initViews. Statuses outside 1 to 3 do nothing.
        tvLoc.setOnClick {
            val stauts = CacheManager.getInstance().getInt(userNo+"status", 1);
            when(stauts){
                1->{
                    checkLocationPermission()
                }
                2->{
                    checkLocationPermission()
                }
                3->{
                    val dialog =  NaviDialog(activity,object :NaviSelectListener{
                        override fun onNaviSelected(dialogPlate: NaviDialog, bn: String) {
                            // The dialog reports its choice as a display string, so the match uses
                            // the open_permission and close_permission strings.
                            if(bn.equals(getString(R.string.open_permission))){
                                checkLocationPermission()
                            }else if(bn.equals(getString(R.string.close_permission))){
                                // Stopping updates and resetting the status to 1 together put the
                                // next tap and the next initViews back on the enable path.
                                stopLocationUpdates()
                                CacheManager.getInstance().putInt(userNo+"status", 1);
                                tvLoc.text = getString(R.string.loc_open_loc)
                            }
                            dialogPlate.dismiss()
                        }

                    })
                    dialog.show()
                }
            }

        }
        tvHomeNotice.setOnClick(NoticeNavAction)

        // user_roles is the cached JSON menu tree. Only the top-level MMSAPP-HOME and MMSAPP-MY
        // nodes are used here.
        val listSimple = JSON.parseArray(CacheManager.getInstance().getString("user_roles"), BnInfoMenu::class.java)

        var lsBnRespHome = ArrayList<BnInfoMenu>()

        gridMenus.clear()
        var isAddDR = false
        if(listSimple.isNotEmpty()){
            for (bnRespMenu in listSimple) {
                if(bnRespMenu.menuNo.equals("MMSAPP-HOME")){
                    lsBnRespHome.addAll(bnRespMenu.children)
                }
            }
        }
        // MMSAPP-OPS-001 among the home children decides whether the three counter tiles open
        // their lists or the no-permission actions.
        for (bnRespMenu in lsBnRespHome) {
            if(bnRespMenu.menuNo.equals("MMSAPP-OPS-001")){
                isAddDR =true
            }
        }
        if(isAddDR){
            //接、取、已送
            ly_wait_jie.setOnClick(PickMesType1Action)
            ly_wait_qu.setOnClick(PickMesType2Action)
            ly_home_yi.setOnClick(PickMesType3Action)
        }else{
            ly_wait_jie.setOnClick(NoPermissionAction)
            ly_wait_qu.setOnClick(NoPermissionAction2)
            ly_home_yi.setOnClick(NoPermissionAction3)
        }
        //剔除首页待接单
        for (bnRespMenu in lsBnRespHome) {
            if(bnRespMenu.menuNo.equals("MMSAPP-OPS-001")){
                continue
            }
            gridMenus.add(bnRespMenu)
        }
        // Only home entries are sorted, and MY children are then appended in their given order.
        // For example, home children A, MMSAPP-OPS-001 and B with MY child C give the grid
        // sorted(A, B) followed by C.
        if (gridMenus.size > 1) gridMenus.sortWith(MenuSortComparator())
        if(listSimple.isNotEmpty()){
            var lsBnRespMy: List<BnInfoMenu>
            for (bnRespMenu in listSimple) {
                if(bnRespMenu.menuNo.equals("MMSAPP-MY")){
                    lsBnRespMy = bnRespMenu.children;
                    gridMenus.addAll(lsBnRespMy);
                }
            }
        }


        // With no entries, the RecyclerView is given no adapter or layout manager.
        if (gridMenus.size != 0) {
            //首页功能区
            val adapter = AdapterHomeGrid(activity, gridMenus);
            adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                    try {
                        // The position indexes gridMenus, the same list handed to the adapter. A
                        // routing exception shows no_data instead of propagating.
                        ARouter.getInstance().build(gridMenus[position].strRoute).withString("menuNo", gridMenus[position].menuNo).navigation()
                    } catch (caught: Exception) {
                        showToast(R.string.no_data)
                        caught.printStackTrace()
                    }
                }
            });
            // Three columns.
            rvHomeGrid.layoutManager =GridLayoutManager(activity,3)
            rvHomeGrid.adapter = adapter
        }
        loadTaskCount()
    }

    /**
     * Hide and show transactions do not pass through onResume, so counts and notices are refreshed
     * here when the fragment becomes shown.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        visible = !hidden
        if(visible){
            //加载任务数据
            loadTaskCount()
            loadPublicNotices()
        }
    }



    override fun onLocationChanged(location: TencentLocation?, error: Int, reason: String?) {
        if(visible){
            var addr:String? = location?.name
            // A null place name shows loc_outside unless the locoff cache flag is non-zero, in
            // which case the previous text stays.
            if(null==addr){
                var flag = CacheManager.getInstance().getInt("locoff", 0)
                if(flag!=0){
                }else{
                    tvLoc.text = getString(R.string.loc_outside)
                }
            }else{
                tvLoc.text = addr
            }
        }
        // A fix with a non-zero latitude marks tracking as running (status 3), is uploaded, and
        // has its address, city and coordinates cached as strings. This key reads ApiClient's
        // current user, not the userNo field captured at construction.
        if(location?.latitude!=0.0){
            CacheManager.getInstance().putInt(ApiClient.getInfoUser().userNo+"status", 3);
            uploadLocation(location)
            CacheManager.getInstance().putString("addr", location?.address.toString());
            CacheManager.getInstance().putString("city", location?.city.toString());
            CacheManager.getInstance().putString("alat", location?.latitude.toString());
            CacheManager.getInstance().putString("alongt", location?.longitude.toString());
        }
    }

    override fun onPause() {
        super.onPause()
        visible = false;
    }
    override fun onResume() {
        super.onResume()
        visible = true;
        loadTaskCount()
        // Public notices reload on resume only when backgroundTrue is "1", while onHiddenChanged
        // reloads them whenever the fragment is shown.
        if(CacheManager.getInstance().getString("backgroundTrue").equals("1")){
            loadPublicNotices()
        }
    }

    fun loadTaskCount() {
        // The same request runs on every resume and show, so the counters refresh each time the
        // tab appears.
        val map: Map<String, Any> = HashMap()
        (map as HashMap).put("keyword", "");
        val api = ApiClient.getInstance().getJson("/ops/pkbillTask/state/count", map)
        if (api != null) {
            val observer: BaseObserver<List<BnHomeTotalBean>> =
                object : BaseObserver<List<BnHomeTotalBean>>(null) {
                    // An empty list returns early and leaves the previous numbers on screen.
                    override fun onSuccess(lsBnRsps: List<BnHomeTotalBean>) {
                        if(lsBnRsps.isEmpty()){
                            return
                        }
                        var bnHomeTotal =BnHomeTotal()
                        // States other than these three are ignored. A repeated state overwrites
                        // the earlier count, and a missing one keeps BnHomeTotal's default.
                        for (bnHomeTotalBean in lsBnRsps) {
                            if(bnHomeTotalBean.state.equals("TORECEIVE")){
                                bnHomeTotal.TORECEIVE=bnHomeTotalBean.count
                            }
                            if(bnHomeTotalBean.state.equals("RECEIVED")){
                                bnHomeTotal.RECEIVED=bnHomeTotalBean.count
                            }
                            if(bnHomeTotalBean.state.equals("PICKUPED")){
                                bnHomeTotal.PICKUPED=bnHomeTotalBean.count
                            }
                        }
                        // When not visible, the counts are dropped rather than stored, so they
                        // appear only after a later load.
                        if(visible){
                            tvHomeWaitJie.text =bnHomeTotal.TORECEIVE.toString()
                            tvHomeWaitQu.text =bnHomeTotal.RECEIVED.toString()
                            tvHomeYi.text =bnHomeTotal.PICKUPED.toString()
                        }
                    }
                }
            // parseList turns the body into BnHomeTotalBean items before onSuccess runs, and the
            // observer is registered through the base fragment's addDisposable.
            api.compose(RxTransformers.ioToMain()).compose(RxTransformers.parseList(BnHomeTotalBean::class.java)).subscribe(observer)
            addDisposable(observer)
        }
    }

    /**
     * Builds the notification LocationHelper is given for location updates. On O and above a
     * channel is required: its id is the package name, and it is created once per fragment
     * instance. Older versions use the channel-less builder, and versions below JELLY_BEAN fall
     * back to getNotification.
     */
    fun buildForegroundNotification(): Notification? {
        val builder: Notification.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager == null) {
                notificationManager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            }
            val channelId: String = activity.packageName
            if (!channelCreated) {
                val notificationChannel = NotificationChannel(
                    channelId,
                    channelName, NotificationManager.IMPORTANCE_DEFAULT
                )
                notificationChannel.enableLights(true)
                notificationChannel.lightColor = Color.BLUE
                notificationChannel.setShowBadge(true)
                notificationManager!!.createNotificationChannel(notificationChannel)
                channelCreated = true
            }
            builder = Notification.Builder(activity.applicationContext, channelId)
        } else {
            builder = Notification.Builder(activity.applicationContext)
        }
        builder.setSmallIcon(R.drawable.app_logo)
            .setContentTitle(getString(R.string.app_name))
            .setContentText("正在后台运行")
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    getResources(),
                    R.drawable.app_logo
                )
            )
            .setWhen(System.currentTimeMillis())
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.build()
        } else {
            builder.getNotification()
        }
    }
    /**
     * Fetches the first page of up to 50 public notices. On success it clears notices and starts
     * loadSentNotices before adding the new entries, so the sent-notice request begins only after
     * the public list arrives, even when that list is empty.
     */
    fun loadPublicNotices() {
        val map: Map<String, Any> = HashMap()
        (map as HashMap).put("pageNum", 1);
        map.put("pageSize", 50);
        val api = ApiClient.getInstance().getJson("/msg/notice/public/emp/list", map)
        if (api != null) {
            val observer: BaseObserver<BnMsgHome> =
                object : BaseObserver<BnMsgHome>(null) {
                    override fun onSuccess(lsBnRsps: BnMsgHome) {
                        //1.公告
                        notices.clear();
                        loadSentNotices()
                        if(lsBnRsps.list.isEmpty()){
                            return
                        }
                        var bnMsgHomeBeans =lsBnRsps.list
                        notices.addAll(bnMsgHomeBeans)
                    }
                }
            api.compose(RxTransformers.ioToMain()).compose(RxTransformers.parseObject(BnMsgHome::class.java)).subscribe(observer)
            addDisposable(observer)
        }
    }

    /**
     * Requests the first page of up to 50 entries from the send-success notice list.
     * NoticeListCallback receives this fragment and the request.
     */
    fun loadSentNotices() {
        val map: Map<String, Any> = HashMap()
        (map as HashMap).put("pageNum", 1);
        map.put("pageSize", 50);
        val api = ApiClient.getInstance().getJson("/msg/notice/send/success/emp/list", map)
        if (api != null) {
            val observer = NoticeListCallback(null, this, api)
            api.compose(RxTransformers.ioToMain()).compose(RxTransformers.parseObject(BnMsgHome::class.java)).subscribe(observer)
            addDisposable(observer)
        }
    }
    /**
     * True when either the GPS or the network provider is on. With both off, callers open the
     * system settings instead of starting updates.
     */
    fun isLocationEnabled(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER )
        var network = locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER )
        if (gps || network) {
            return true
        }
        return false
    }

    /**
     * Sends the coordinates as one "latitude,longitude" string, so latitude 31.2 and longitude
     * 121.5 become "31.2,121.5".
     */
    fun uploadLocation(location: TencentLocation?) {
        val map: Map<String, Any> = HashMap()
        (map as HashMap).put("lastLocation", "${location?.latitude},${location?.longitude}");
        val api = ApiClient.getInstance().postJson("/ops/pkbillTask/app/upload/location", map)
        if (api != null) {
            val observer = ResultCodeCallback(null)
            api.compose(RxTransformers.ioToMain()).compose(RxTransformers.toBaseResponse()).subscribe(observer)
            addDisposable(observer)
        }
    }

    /**
     * Prefers noticePublicTitle and falls back to noticeTitle when it is empty. Each title is
     * followed by a comma, so titles A and B give "A,B," and an empty list gives "".
     */
    fun joinNoticeTitles(list: List<BnMsgHomeBean>):String{
        var putTitle = "";
        for (bnNotice in list){
            putTitle = putTitle+bnNotice.noticePublicTitle.ifEmpty { bnNotice.noticeTitle }+","
        }
        return putTitle;
    }

    /**
     * Provider status changes are not used; on-screen tracking state comes only from
     * onLocationChanged and the dialog.
     */
    override fun onStatusUpdate(name: String?, status: Int, desc: String?) {

    }



    override fun onDestroyView() {
        super.onDestroyView()

    }
    //定位服务已开启则开始定位，否则打开系统定位设置
    fun enableLocation(){
        if(isLocationEnabled(activity)){
            tvLoc.text= getString(R.string.loc_loading)
            // The !! holds because buildForegroundNotification returns a built notification on
            // every branch.
            LocationHelper.startLocationUpdates(this@HomeFragment, buildForegroundNotification()!!)
        }else{
            //引导用户开启权限
            val locationIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            startActivity(locationIntent)
        }
    }
}
