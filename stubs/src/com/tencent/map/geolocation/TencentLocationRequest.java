/*
 * Stand-in for the Tencent location SDK's TencentLocationRequest (see TencentLocationManager): the update interval
 * and whether GPS may be used; the QQ number and the request level change nothing here.
 */
package com.tencent.map.geolocation;

public final class TencentLocationRequest {

    public static final int REQUEST_LEVEL_ADMIN_AREA = 3;

    long interval;
    boolean allowGPS = true;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public TencentLocationRequest setAllowGPS(boolean allowGPS) {
        this.allowGPS = allowGPS;
        return this;
    }

    public TencentLocationRequest setQQ(String qq) {
        return this;
    }

    public TencentLocationRequest setRequestLevel(int level) {
        return this;
    }
}
