/*
 * Adds the bluetoothsearch group's single activity route to the router's path table when that
 * group is loaded.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

import net.fenrevia.q5.ble.BlueSearchActivity;

public class ARouter$$Group$$bluetoothsearch implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The map key keeps the path's mixed case while the stored path is lowercased; declared
    // parameter FROM carries type code 8, with priority -1.
    atlas.put("/bluetoothsearch/BlueSearchActivity", RouteMeta.build(RouteType.ACTIVITY, BlueSearchActivity.class, "/bluetoothsearch/bluesearchactivity", "bluetoothsearch", new java.util.HashMap<String, Integer>(){{put("FROM", 8); }}, -1, Integer.MIN_VALUE));
  }
}
