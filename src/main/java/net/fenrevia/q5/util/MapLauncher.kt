/*
 * Builds a driving-route deep link for one of three map apps from start and end coordinates and
 * hands it to that app's package as an ACTION_VIEW intent. Each opener only builds its own URI and
 * names its package, and launch does the shared checks.
 */
package net.fenrevia.q5.util

import android.content.Context
import android.content.Intent
import android.net.Uri

object MapLauncher {

    fun openBaiduNavigation(context: Context?, startLat: Double, startLng: Double, city: String?, endLat: Double, endLng: Double, addr: String?) {
        // The start is labelled 我的位置 and the destination is named by addr; Uri.encode keeps
        // characters such as | or & in the names from breaking the query, and a null addr or city
        // becomes empty. coord_type=gcj02 declares the coordinates as GCJ-02.
        val uri = "baidumap://map/direction?origin=latlng:$startLat,$startLng|name:${Uri.encode("我的位置")}" +
                "&destination=latlng:$endLat,$endLng|name:${Uri.encode(addr ?: "")}" +
                "&region=${Uri.encode(city ?: "")}&mode=driving&coord_type=gcj02&src=net.fenrevia.q5"
        launch(context, uri, "com.baidu.BaiduMap")
    }

    fun openAmapNavigation(context: Context?, startLat: Double, startLng: Double, city: String?, endLat: Double, endLng: Double, addr: String?) {
        val uri = "amapuri://route/plan/?sourceApplication=net.fenrevia.q5&slat=$startLat&slon=$startLng" +
                "&sname=${Uri.encode("我的位置")}&dlat=$endLat&dlon=$endLng&dname=${Uri.encode(addr ?: "")}&dev=0&t=0"
        launch(context, uri, "com.autonavi.minimap")
    }

    fun openTencentNavigation(context: Context?, startLat: Double, startLng: Double, city: String?, endLat: Double, endLng: Double, addr: String?) {
        val uri = "qqmap://map/routeplan?type=drive&from=${Uri.encode("我的位置")}&fromcoord=$startLat,$startLng" +
                "&to=${Uri.encode(addr ?: "")}&tocoord=$endLat,$endLng&referer=net.fenrevia.q5"
        launch(context, uri, "com.tencent.map")
    }

    private fun launch(context: Context?, uri: String, pkg: String) {
        // With a null context nothing is launched.
        if (context == null) return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        // The intent goes only to this package; if the app is not installed, startActivity throws
        // ActivityNotFoundException, which is not caught here.
        intent.setPackage(pkg)
        // Starting an activity from a non-Activity context requires NEW_TASK.
        if (context !is android.app.Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
