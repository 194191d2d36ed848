/*
 * Wraps a shared TencentLocationManager to start and stop periodic location updates that run in
 * the foreground with a notification. initialize must run first, because it fills the lateinit
 * context and manager fields; calling start or stop before that throws
 * UninitializedPropertyAccessException. Starting and stopping also write the locoff value to
 * CacheManager, 0 on start and 1 on stop.
 */
package net.fenrevia.q5.util

import android.app.Notification
import android.content.ContextWrapper
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest
import net.fenrevia.libroot.util.CacheManager
import net.fenrevia.libroot.util.ViewUtils

class LocationHelper {

    companion object {
        private lateinit var locationManager: TencentLocationManager
        private lateinit var context: ContextWrapper

        fun setLocationManager(manager: TencentLocationManager) {
            locationManager = manager
        }

        fun requireLocationManager(): TencentLocationManager {
            return locationManager
        }

        /**
         * Any exception is only printed; if getInstance throws, locationManager stays unset and
         * later calls fail.
         */
        fun initialize(con: ContextWrapper) {
            try {
                context = con
                // 设置用户同意隐私政策协议
                TencentLocationManager.setUserAgreePrivacy(true)
                setLocationManager(TencentLocationManager.getInstance(con))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun startLocationUpdates(
            listener: TencentLocationListener,
            buildNotification: Notification,
        ) {
            // Asks for updates every 300000 milliseconds (five minutes), with GPS allowed, at the
            // admin-area request level.
            val locationRequest = TencentLocationRequest.create()
                .setInterval(300000)
                .setAllowGPS(true)
                .setQQ("10001")
                .setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA)
            requireLocationManager().enableForegroundLocation(
                100,
                buildNotification
            )
            // Callbacks are delivered on the stored context's main looper, so the listener runs on
            // the main thread.
            requireLocationManager().requestLocationUpdates(
                locationRequest,
                listener
                , context.mainLooper
            )
            // 记录定位已开启
            CacheManager.getInstance().putInt("locoff", 0)
        }

        /**
         * removeUpdates takes the listener to unregister, so callers should pass the same one
         * given to startLocationUpdates.
         */
        fun stopLocationUpdates(listener: TencentLocationListener) {
            requireLocationManager().removeUpdates(listener);
            requireLocationManager().disableForegroundLocation(true)
            // 记录定位已关闭
            CacheManager.getInstance().putInt("locoff", 1)
            ViewUtils.showToast("停止定位");
        }
    }
}
