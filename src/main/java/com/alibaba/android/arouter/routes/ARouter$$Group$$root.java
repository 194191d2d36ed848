/*
 * Adds the root group's only route, an activity, to the router's path table when that group is
 * loaded.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

import net.fenrevia.q5.activity.RootScanActivity;

public class ARouter$$Group$$root implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Parameter BOO_BATCH carries type code 0; priority -1 and the Integer.MIN_VALUE extras match
    // the bluetoothsearch route.
    atlas.put("/root/ScanActivity", RouteMeta.build(RouteType.ACTIVITY, RootScanActivity.class, "/root/scanactivity", "root", new java.util.HashMap<String, Integer>(){{put("BOO_BATCH", 0); }}, -1, Integer.MIN_VALUE));
  }
}
