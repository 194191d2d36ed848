/* Stand-in for the Tencent location SDK's TencentLocation (see TencentLocationManager): the members Q5 reads. */
package com.tencent.map.geolocation;

public interface TencentLocation {

    double getLatitude();

    double getLongitude();

    String getName();

    String getAddress();

    String getCity();
}
