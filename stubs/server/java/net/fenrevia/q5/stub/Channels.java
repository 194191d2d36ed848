/* Stand-in Q5 server: channel, carrier-API and service queries, hot destinations, from Rates' data. */
package net.fenrevia.q5.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

class Channels {

    static void register(Q5StubServer s) {
        // GET /prd/agent/calltable -> [BnDaili]: the delivery agents in use
        s.on("GET", "/prd/agent/calltable", call -> {
            JSONArray out = new JSONArray();
            for (Object o : Rates.table("agents")) if ("Y".equals(((JSONObject) o).getString("isusing"))) out.add(o);
            return out;
        });
        // POST /prd/quote/v2/channel and /prd/quote/v2/channel/saleCost -> [BnProductQueryResp]: each channel serving the request
        s.on("POST", "/prd/quote/v2/channel", call -> Rates.quoteAll("channels", call.body, false));
        s.on("POST", "/prd/quote/v2/channel/saleCost", call -> Rates.quoteAll("channels", call.body, false));
        // POST /prd/quote/v2/api -> [BnProductQueryResp]: the carriers' API quotes, one per channel account serving the request
        s.on("POST", "/prd/quote/v2/api", call -> {
            JSONArray out = Rates.quoteAll("channels", call.body, false);
            for (Object o : out) {
                JSONObject q = (JSONObject) o;
                q.put("quoteMode", "API");
                q.put("authorName", q.getString("deliveryAgentCode") + " API");
                q.put("remark", q.getString("channelName") + " API " + q.getString("agent"));
            }
            return out;
        });
        // GET /prd/hotDest/guest/hot/dest?productLargeId -> [BnDestFBADest]: hot destinations served by the product type (0: any)
        s.on("GET", "/prd/hotDest/guest/hot/dest", call -> {
            int large = call.param("productLargeId") == null ? 0 : Integer.parseInt(call.param("productLargeId"));
            JSONArray out = new JSONArray();
            for (Object o : Rates.table("hotDests")) {
                JSONObject d = Rates.dest(((JSONObject) o).get("destId"), null);
                boolean served = large == 0;
                for (Object p : Rates.table("products")) {
                    JSONObject pr = (JSONObject) p;
                    served |= pr.getIntValue("productLargeId") == large && Rates.zone(pr, d.getString("destCode"), null) != null;
                }
                if (served) out.add(new JSONObject(true).fluentPut("id", d.get("id")).fluentPut("destCode", d.get("destCode"))
                        .fluentPut("destName", d.get("destName")).fluentPut("destNameEn", d.get("destNameEn"))
                        .fluentPut("hotDestId", ((JSONObject) o).get("hotDestId")));
            }
            return out;
        });
        // GET /prd/fuelRate/time?selectTime=ms ("" = now) -> [BnServiceOil]: the fuel surcharges in force then
        s.on("GET", "/prd/fuelRate/time", call -> {
            String t = call.param("selectTime");
            Instant at = t == null || t.isEmpty() ? Instant.now() : Instant.ofEpochMilli(Long.parseLong(t));
            return Rates.fuelRates(LocalDate.ofInstant(at, ZoneId.systemDefault()));
        });
        // POST /ord/server/search/remote {remoteTypes, countryCode, zip, city} -> [BnServicePY]: remote area per carrier
        s.on("POST", "/ord/server/search/remote", call -> {
            JSONArray out = new JSONArray();
            for (String type : call.param("remoteTypes").split(",")) {
                JSONObject r = find("remoteZips", type, call);
                out.add(new JSONObject(true).fluentPut("isRemote", r == null ? "N" : "Y").fluentPut("remoteType", type)
                        .fluentPut("zipCodeLevel", r == null ? "" : r.getString("zipCodeLevel")));
            }
            return out;
        });
        // POST /ord/server/search/home {countryCode, zip, city, state, addr} -> [BnServiceZZ]: residential or commercial address
        s.on("POST", "/ord/server/search/home", call -> {
            JSONObject r = find("residentialZips", null, call);
            String type = r == null ? "" : r.getString("residenceType");
            JSONObject out = new JSONObject(true);
            for (String k : new String[]{"zip", "countryCode", "state", "city", "addr"}) out.put(k, call.param(k));
            out.put("residenceType", type);
            out.put("addrType", type.isEmpty() ? "Unknown" : type.charAt(0) + type.substring(1).toLowerCase());
            return new JSONArray().fluentAdd(out);
        });
        // POST /ord/server/search/zip {destCode, destId, reZip, reCity} -> [BnServiceZip]: postcode ranges of the destination
        s.on("POST", "/ord/server/search/zip", call -> {
            JSONObject d = Rates.dest(call.param("destId"), call.param("destCode"));
            if (d == null) throw new Q5StubServer.Refused(Q5StubServer.CODE_FAIL, "请选择目的地");
            return Rates.postcodes(d.getString("destCode"), call.param("reZip"), call.param("reCity"));
        });
    }

    /** The row of a postcode table (of a carrier group when given) for the call's country and postcode, else its city. */
    private static JSONObject find(String table, String group, Q5StubServer.Call call) {
        String zip = call.param("zip"), city = call.param("city");
        for (Object o : Rates.table(table)) {
            JSONObject r = (JSONObject) o;
            if (group != null && !group.equals(r.getString("group")) || !r.getString("countryCode").equals(call.param("countryCode"))) continue;
            if (zip != null && !zip.isEmpty() ? Rates.inRange(zip, r.getString("startZip"), r.getString("endZip"))
                    : city != null && !city.isEmpty() && city.equalsIgnoreCase(r.getString("city"))) return r;
        }
        return null;
    }
}
