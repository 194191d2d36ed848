/*
 * Stand-in Q5 server (see Q5StubServer): what the main screen asks for when it opens (simple tables, IM log-in
 * info, pick-up user flag), the home dashboard's location upload (its pick-up counters are Pickup's), and the app
 * upgrade check with the APK file it points to. Its tables come from stubs/server/q5-main.json into the store.
 */
package net.fenrevia.q5.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

class MainScreen {

    /** The code the app reads as "no newer version". */
    static final String CODE_NO_UPGRADE = "110003";

    static void register(Q5StubServer s) {
        load(s, System.getProperty("q5.stub.main", "stubs/server/q5-main.json"));

        // GET /cfg/tableSimpleCompany/call/list -> [BnSimpleTable] of the user's company
        s.on("GET", "/cfg/tableSimpleCompany/call/list", call -> {
            JSONArray out = new JSONArray();
            for (Object row : s.table("simpleTables")) {
                JSONObject t = (JSONObject) row;
                if (t.getIntValue("companyId") == call.user.getIntValue("companyId")) out.add(t);
            }
            return out;
        });
        // GET /msg/im/user/2b/login/info -> BnRspsLogin (the IM account of the signed-in user)
        s.on("GET", "/msg/im/user/2b/login/info", call -> {
            JSONObject u = call.user;
            if (u.getString("imuserNo") == null || u.getString("imuserNo").isEmpty()) {
                throw new Q5StubServer.Refused("120001", "该员工未开通即时通讯账号");
            }
            JSONObject info = new JSONObject(true);
            for (String key : new String[]{"id", "userNo", "userName", "companyId"}) info.put(key, u.get(key));
            JSONObject login = new JSONObject(true);
            login.put("imuserNo", u.getString("imuserNo"));
            login.put("avatar", u.getString("avatar"));
            login.put("userInfo", info);
            return login;
        });
        // GET /ops/pkbillTask/app/isPkUser/{userId} -> "true" / "false"
        s.on("GET", "/ops/pkbillTask/app/isPkUser/{userId}", call -> {
            for (Object row : s.table("pkUsers")) {
                if (String.valueOf(((JSONObject) row).get("userId")).equals(call.param("userId"))) return "true";
            }
            return "false";
        });
        // POST /ops/pkbillTask/app/upload/location {lastLocation: "lat,lng"}
        s.on("POST", "/ops/pkbillTask/app/upload/location", call -> {
            String loc = call.param("lastLocation");
            if (loc == null || !loc.matches("-?[0-9.]+,-?[0-9.]+")) throw new Q5StubServer.Refused("130001", "位置格式错误");
            JSONObject row = new JSONObject(true);
            row.put("userId", call.user.get("id"));
            row.put("lastLocation", loc);
            row.put("uploadDatetime", System.currentTimeMillis());
            s.table("empLocations").add(row);
            return null;
        });
        // GET /cfg/app/check/upgrade {appType, companyId} -> the newest upgrade record, or code 110003
        s.on("GET", "/cfg/app/check/upgrade", call -> {
            String appType = call.param("appType");
            JSONObject newest = null;
            for (Object row : s.table("appUpgrades")) {
                JSONObject r = (JSONObject) row;
                if (r.getIntValue("companyId") != call.user.getIntValue("companyId")) continue;
                if (appType != null && !appType.equals(r.getString("appType"))) continue;
                if (newest == null || r.getIntValue("id") > newest.getIntValue("id")) newest = r;
            }
            if (newest == null) throw new Q5StubServer.Refused(CODE_NO_UPGRADE, "已是最新版本");
            JSONObject out = (JSONObject) newest.clone();
            out.put("url", s.url() + "/cfg/app/file/" + newest.getIntValue("fileId"));
            return out;
        });
        // GET /cfg/app/file/{id} -> the APK's bytes (downloaded without the app's headers)
        s.open("GET", "/cfg/app/file/{id}", call -> {
            JSONObject f = s.find("appFiles", "id", call.param("id"));
            if (f == null) return new Q5StubServer.Raw(404, "no such file".getBytes(StandardCharsets.UTF_8));
            return new Q5StubServer.Raw(200, apkBytes(f));
        });
    }

    /** The file's content: a zip-like header, then its name repeated up to its size. */
    static byte[] apkBytes(JSONObject f) {
        // Only the first two bytes match the start of a ZIP signature, and the rest is the file's
        // name repeated up to "size", not archive entries. A real APK is a ZIP archive, so this
        // download cannot be unpacked or installed as one.
        byte[] out = new byte[f.getIntValue("size")];
        byte[] name = f.getString("name").getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < out.length; i++) out[i] = name[i % name.length];
        if (out.length >= 2) {
            out[0] = 'P';
            out[1] = 'K';
        }
        return out;
    }

    /** Puts every table of the JSON file into the store (tables already there keep their rows). */
    static void load(Q5StubServer s, String path) {
        try {
            JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            for (Map.Entry<String, Object> e : seed.entrySet()) {
                if (!s.store.containsKey(e.getKey())) s.store.put(e.getKey(), e.getValue());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
