/*
 * Stand-in Q5 server (see Q5StubServer): delivery ("order im") list, counts by state, look-up of an order waiting
 * to be signed, and signing with an uploaded photo or signature. Its table comes from stubs/server/q5-delivery.json.
 */
package net.fenrevia.q5.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

class Delivery {

    static final String TRANSFERED = "TRANSFERED";
    static final String SIGNED = "SIGNED";

    static void register(Q5StubServer s) {
        load(s, "q5.stub.delivery", "stubs/server/q5-delivery.json");

        // GET /ops/order/im/list {isApp, scanNo, orderImState} -> BnDeliveryTotal {hasNextPage, list}
        s.on("GET", "/ops/order/im/list", call -> {
            JSONArray list = new JSONArray();
            for (Object o : s.table("orderIms")) {
                JSONObject r = (JSONObject) o;
                if (matches(r, call.param("scanNo"), call.param("orderImState"))) list.add(bean(r));
            }
            JSONObject total = new JSONObject(true);
            total.put("hasNextPage", false);
            total.put("list", list);
            return total;
        });
        // GET /ops/order/im/app/state/count -> [BnCount {state, count}] for TRANSFERED, SIGNED and ALL
        s.on("GET", "/ops/order/im/app/state/count", call -> {
            int transfered = 0, signed = 0, all = 0;
            for (Object o : s.table("orderIms")) {
                String state = ((JSONObject) o).getString("orderImState");
                if (TRANSFERED.equals(state)) transfered++;
                if (SIGNED.equals(state)) signed++;
                all++;
            }
            JSONArray counts = new JSONArray();
            counts.add(count(TRANSFERED, transfered));
            counts.add(count(SIGNED, signed));
            counts.add(count("ALL", all));
            return counts;
        });
        // GET /ops/order/im/infos {scanNo, orderImState} -> [BnDeliverySignBean] the orders of that number in that state
        s.on("GET", "/ops/order/im/infos", call -> {
            String no = call.param("scanNo");
            if (no == null || no.trim().isEmpty()) throw new Q5StubServer.Refused("600100", "请输入单号");
            JSONArray list = new JSONArray();
            for (Object o : s.table("orderIms")) {
                JSONObject r = (JSONObject) o;
                if (number(r, no.trim()) && matches(r, null, call.param("orderImState"))) list.add(bean(r));
            }
            return list;
        });
        // PUT /ops/order/im/scan/sign BnUpImgFilePram {orderId, fileId, fileName, fileExt, fileUrl, fileSize, orderFileType}
        s.on("PUT", "/ops/order/im/scan/sign", call -> {
            JSONObject b = call.body;
            JSONObject r = s.find("orderIms", "orderId", b.get("orderId"));
            if (r == null) throw new Q5StubServer.Refused("600101", "派送单不存在");
            if (!TRANSFERED.equals(r.getString("orderImState"))) throw new Q5StubServer.Refused("600102", "该单已签收");
            JSONObject upload = s.find("uploads", "fileId", b.get("fileId"));
            if (upload == null || !upload.getBooleanValue("received")) throw new Q5StubServer.Refused("600103", "签收凭证未上传");
            JSONObject file = new JSONObject(true);
            for (String key : new String[]{"fileId", "fileName", "fileExt", "fileUrl", "fileSize", "orderFileType"}) file.put(key, b.get(key));
            r.getJSONArray("files").add(file);
            r.put("orderImState", SIGNED);
            r.put("signDatetime", System.currentTimeMillis());
            r.put("signUserName", call.user.getString("userName"));
            return "";
        });
    }

    /** Puts every table of the JSON file (path from the system property, else the default) into the store. */
    static void load(Q5StubServer s, String property, String path) {
        try {
            File f = new File(System.getProperty(property, path));
            JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            for (String key : seed.keySet()) s.store.put(key, seed.get(key));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean number(JSONObject r, String no) {
        for (String key : new String[]{"jobno", "refno", "referenceno", "odbillNo"}) if (no.equals(r.getString(key))) return true;
        return false;
    }

    static boolean matches(JSONObject r, String scanNo, String state) {
        if (scanNo != null && !scanNo.trim().isEmpty() && !number(r, scanNo.trim())) return false;
        return state == null || state.isEmpty() || state.equals(r.getString("orderImState"));
    }

    static JSONObject bean(JSONObject r) {
        JSONObject b = new JSONObject(true);
        for (String key : r.keySet()) if (!key.equals("files")) b.put(key, r.get(key));
        return b;
    }

    static JSONObject count(String state, int count) {
        JSONObject c = new JSONObject(true);
        c.put("state", state);
        c.put("count", count);
        return c;
    }
}
