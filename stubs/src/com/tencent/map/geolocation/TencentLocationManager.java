/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation, TencentLocationSdk-openplatform), a device
 * location service. Written from the calls Q5 makes: it locates only once the user agreed to the privacy terms,
 * takes its locations from Android's own LocationManager (the GPS provider, the network one when the request allows
 * no GPS) and hands them to the listener on the looper it names; foreground location shows its notification.
 */
package com.tencent.map.geolocation;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class TencentLocationManager {

    private static boolean userAgreePrivacy;
    private static TencentLocationManager instance;

    private final Context context;
    private final Map<TencentLocationListener, LocationListener> listeners = new HashMap<>();
    private int notificationId;

    private TencentLocationManager(Context context) {
        this.context = context;
    }

    /** The manager of the context's application. */
    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new TencentLocationManager(context.getApplicationContext());
        }
        return instance;
    }

    public static void setUserAgreePrivacy(boolean agree) {
        userAgreePrivacy = agree;
    }

    public void enableForegroundLocation(int id, Notification notification) {
        notificationId = id;
        context.getSystemService(NotificationManager.class).notify(id, notification);
    }

    public void disableForegroundLocation(boolean removeNotification) {
        if (removeNotification) context.getSystemService(NotificationManager.class).cancel(notificationId);
    }

    /** Returns 0 when the listener is registered, 1 when the user has not agreed to the privacy terms. */
    public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener, Looper looper) {
        if (!userAgreePrivacy) return 1;
        removeUpdates(listener);
        LocationListener each = location -> listener.onLocationChanged(new GpsLocation(location), 0, "OK");
        listeners.put(listener, each);
        String provider = request.allowGPS ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        context.getSystemService(LocationManager.class).requestLocationUpdates(provider, request.interval, 0f, each, looper);
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener each = listeners.remove(listener);
        if (each != null) context.getSystemService(LocationManager.class).removeUpdates(each);
    }

    /** A location of the device; no place names here, so its name and address are its coordinates. */
    private static final class GpsLocation implements TencentLocation {
        private final android.location.Location location;

        GpsLocation(android.location.Location location) {
            this.location = location;
        }

        public double getLatitude() {
            return location.getLatitude();
        }

        public double getLongitude() {
            return location.getLongitude();
        }

        public String getName() {
            return location.getLatitude() + "," + location.getLongitude();
        }

        public String getAddress() {
            return getName();
        }

        public String getCity() {
            return "";
        }
    }
}
