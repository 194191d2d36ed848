/*
 * Stand-in Q5 server (see Q5StubServer): pick-up bills with their orders, the couriers' tasks, the drivers a
 * station dispatches to, members' saved pick-up addresses, pick-up photos and the operation log. Its tables come
 * from stubs/server/q5-pickup.json into the store; the calls move the bills and tasks through their states
 * (TODISPATCH -> TORECEIVE -> RECEIVED -> PICKUPED, or CANCELEN) and the counters follow.
 */
package net.fenrevia.q5.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

class Pickup {

    static final String[] BILL_STATES = {"TODISPATCH", "TORECEIVE", "RECEIVED", "PICKUPED"};
    static final String[] TASK_STATES = {"TORECEIVE", "RECEIVED", "PICKUPED"};

    static void register(Q5StubServer s) {
        try {
            File f = new File(System.getProperty("q5.stub.pickup", "stubs/server/q5-pickup.json"));
            JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            for (String key : seed.keySet()) s.store.put(key, seed.get(key));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }

        // ---- station: bills by state, counters, dispatch ----
        s.on("GET", "/ops/pkbill/list", call -> {
            String state = nz(call.param("pkbillState"));
            String kw = nz(call.param("keyword")).trim();
            JSONObject resp = new JSONObject(true);
            JSONArray list = new JSONArray();
            for (JSONObject b : bills(s, call)) {
                if (!state.isEmpty() && !state.equals(b.getString("pkbillState"))) continue;
                if (!kw.isEmpty() && !matches(b, kw)) continue;
                list.add(listBean(b, null));
            }
            resp.put("list", list);
            resp.put("hasNextPage", false);
            return resp;
        });
        s.on("GET", "/ops/pkbill/state/count", call -> {
            JSONArray out = new JSONArray();
            List<JSONObject> all = bills(s, call);
            for (String st : BILL_STATES) {
                int n = 0;
                for (JSONObject b : all) if (st.equals(b.getString("pkbillState"))) n++;
                out.add(count(st, n));
            }
            out.add(count("ALL", all.size()));
            return out;
        });
        s.on("PUT", "/ops/pkbill/cancel/pk", call -> {
            JSONObject b = bill(s, call.param("id"));
            String st = b.getString("pkbillState");
            if (!"TODISPATCH".equals(st) && !"TORECEIVE".equals(st))
                throw new Q5StubServer.Refused("300500", "揽收单" + b.getString("pkbillNo") + "当前状态不能取消揽收");
            closeTasks(s, b, "CANCELEN");
            b.put("pkbillState", "CANCELEN");
            log(s, call, b, "取消揽收", "揽收单已取消");
            return "OK";
        });
        s.on("PUT", "/ops/pkbill/cancel/assign", call -> {
            JSONObject b = bill(s, call.param("id"));
            String st = b.getString("pkbillState");
            boolean force = "true".equals(String.valueOf(call.body.get("isTrue")));
            if ("RECEIVED".equals(st) && !force)
                throw new Q5StubServer.Refused("A-OPS07007", "司机" + b.getString("pkUserName") + "已接单，确定强制取消指派吗？");
            if (!"TORECEIVE".equals(st) && !"RECEIVED".equals(st))
                throw new Q5StubServer.Refused("300502", "揽收单" + b.getString("pkbillNo") + "未指派，不能取消指派");
            closeTasks(s, b, "CANCELEN");
            b.put("pkbillState", "TODISPATCH");
            b.put("pkUserId", 0);
            b.put("pkUserName", "");
            b.put("pkUserTel", "");
            b.put("plateNo", "");
            log(s, call, b, "取消指派", force ? "强制取消指派" : "取消指派");
            return "OK";
        });
        s.on("PUT", "/ops/pkbill/{id}/assign", call -> {
            JSONObject b = bill(s, call.param("id"));
            if (!"TODISPATCH".equals(b.getString("pkbillState")))
                throw new Q5StubServer.Refused("300503", "揽收单" + b.getString("pkbillNo") + "已指派，请先取消指派");
            JSONObject d = s.find("pkDrivers", "pkUserId", call.body.get("pkUserId"));
            if (d == null) throw new Q5StubServer.Refused("300404", "请选择要指派的司机");
            assign(s, b, d);
            log(s, call, b, "指派", "指派给" + d.getString("pkUserName"));
            return "OK";
        });
        s.on("GET", "/ops/pkbill/assign/state/count", call -> {
            JSONArray out = new JSONArray();
            int on = 0, off = 0, all = 0;
            for (JSONObject d : drivers(s, call)) {
                all++;
                if (d.getBooleanValue("online")) on++; else off++;
            }
            out.add(count("ON_LINE", on));
            out.add(count("OFFLINE", off));
            out.add(count("ALL", all));
            return out;
        });
        s.on("GET", "/ops/pkbill/assign", call -> {
            String state = nz(call.param("state"));
            String kw = nz(call.param("keyword")).trim();
            JSONArray list = new JSONArray();
            for (JSONObject d : drivers(s, call)) {
                if ("ON_LINE".equals(state) && !d.getBooleanValue("online")) continue;
                if ("OFFLINE".equals(state) && d.getBooleanValue("online")) continue;
                if (!kw.isEmpty() && !(d.getString("pkUserName").contains(kw) || d.getString("pkUserTel").contains(kw) || d.getString("plateNo").contains(kw))) continue;
                JSONObject u = (JSONObject) d.clone();
                int cnt = 0;
                for (Object o : s.table("pkTasks")) {
                    JSONObject t = (JSONObject) o;
                    if (t.getIntValue("pkUserId") == d.getIntValue("pkUserId") && ("TORECEIVE".equals(t.getString("pkbillTaskState")) || "RECEIVED".equals(t.getString("pkbillTaskState")))) cnt++;
                }
                u.put("stateCount", cnt);
                list.add(u);
            }
            JSONObject resp = new JSONObject(true);
            resp.put("list", list);
            return resp;
        });

        // ---- bill: create, edit, detail, orders, time, log ----
        s.on("POST", "/ops/pkbill", call -> {
            JSONObject p = call.body;
            checkBill(p);
            JSONObject b = new JSONObject(true);
            copyBill(p, b);
            JSONArray bills = s.table("pkbills");
            int id = nextId(bills);
            b.put("id", id);
            b.put("pkbillId", id);
            b.put("pkbillNo", "PK" + (100000 + id));
            b.put("companyId", call.user.getIntValue("companyId"));
            b.put("pkbillState", "TODISPATCH");
            b.put("createDatetime", System.currentTimeMillis());
            b.put("createUserName", call.user.getString("userName"));
            b.put("pickupedFileIds", "");
            b.put("orders", new JSONArray());
            bills.add(b);
            log(s, call, b, "新建", "新建揽收单");
            return String.valueOf(id);
        });
        s.on("PUT", "/ops/pkbill/{id}", call -> {
            JSONObject b = bill(s, call.param("id"));
            String st = b.getString("pkbillState");
            if ("PICKUPED".equals(st) || "CANCELEN".equals(st))
                throw new Q5StubServer.Refused("300504", "揽收单" + b.getString("pkbillNo") + "已" + ("PICKUPED".equals(st) ? "揽收" : "取消") + "，不能修改");
            checkBill(call.body);
            copyBill(call.body, b);
            log(s, call, b, "修改", "修改揽收单");
            return "OK";
        });
        s.on("GET", "/ops/pkbill/{id}", call -> detail(s, bill(s, call.param("id")), null));
        s.on("POST", "/ops/pkbill/{id}/order/{orderId}", call -> {
            JSONObject b = bill(s, call.param("id"));
            String no = call.param("orderId");
            if ("PICKUPED".equals(b.getString("pkbillState")) || "CANCELEN".equals(b.getString("pkbillState")))
                throw new Q5StubServer.Refused("300505", "揽收单当前状态不能添加订单");
            JSONObject order = null;
            for (Object o : s.table("orders")) {
                JSONObject r = (JSONObject) o;
                if (no.equals(r.getString("jobno")) || no.equals(r.getString("refno")) || no.equals(r.getString("referenceno")) || no.equals(r.getString("id"))) order = r;
            }
            if (order == null) throw new Q5StubServer.Refused("300404", "订单不存在：" + no);
            for (Object o : b.getJSONArray("orders"))
                if (((JSONObject) o).getIntValue("id") == order.getIntValue("id")) throw new Q5StubServer.Refused("300506", "订单已在揽收单中：" + no);
            JSONObject line = new JSONObject(true);
            line.put("id", order.getIntValue("id"));
            line.put("referenceno", order.getString("jobno"));
            line.put("referenceno2", order.getString("refno"));
            line.put("orderState", order.getString("orderState"));
            line.put("productId", order.get("productId"));
            line.put("destId", order.get("destId"));
            line.put("predPcs", order.get("pcs"));
            line.put("pkbillTaskState", b.getString("pkbillState"));
            b.getJSONArray("orders").add(line);
            log(s, call, b, "添加订单", "添加订单" + order.getString("jobno"));
            return "OK";
        });
        s.on("DELETE", "/ops/pkbill/batch/cancel/order", call -> {
            JSONObject b = bill(s, call.param("id"));
            JSONArray ids = call.body.getJSONArray("orderIdList");
            if (ids == null || ids.isEmpty()) throw new Q5StubServer.Refused("300400", "请选择要取消的订单");
            JSONArray orders = b.getJSONArray("orders");
            int removed = 0;
            for (int i = orders.size() - 1; i >= 0; i--) {
                if (ids.contains(orders.getJSONObject(i).getIntValue("id"))) {
                    orders.remove(i);
                    removed++;
                }
            }
            if (removed == 0) throw new Q5StubServer.Refused("300404", "所选订单不在揽收单中");
            log(s, call, b, "取消订单", "取消订单" + removed + "票");
            return "OK";
        });
        Q5StubServer.Handler pickupTime = call -> {
            JSONObject b = bill(s, call.param("id"));
            Long start = call.body.getLong("apptPickupDatetime");
            Long end = call.body.getLong("endPickupDatetime");
            if (start == null || start <= 0) throw new Q5StubServer.Refused("300400", "请选择预约时间");
            if (end != null && end > 0 && end < start) throw new Q5StubServer.Refused("300400", "结束时间不能早于开始时间");
            if ("PICKUPED".equals(b.getString("pkbillState")) || "CANCELEN".equals(b.getString("pkbillState")))
                throw new Q5StubServer.Refused("300507", "揽收单当前状态不能修改预约时间");
            b.put("apptPickupDatetime", start);
            b.put("endPickupDatetime", end == null ? 0 : end);
            log(s, call, b, "修改预约时间", "修改预约时间");
            return "OK";
        };
        // the bill detail screen (PickOrderViewModel3) sends PUT, the courier task list (PickOrderViewModel4) POST
        s.on("PUT", "/ops/pkbill/app/pickupTime", pickupTime);
        s.on("POST", "/ops/pkbill/app/pickupTime", pickupTime);
        s.on("GET", "/log/operate/log/table/{id}/list", call -> {
            JSONArray out = new JSONArray();
            for (Object o : s.table("pkLogs")) {
                JSONObject l = (JSONObject) o;
                if (String.valueOf(l.get("tableId")).equals(call.param("id"))) out.add(l);
            }
            return out;
        });

        // ---- saved pick-up addresses of a member ----
        s.on("GET", "/ops/pkMembership/list", call -> {
            String kw = nz(call.param("pkCompany")).trim();
            String mid = nz(call.param("membershipId"));
            List<JSONObject> rows = new ArrayList<>();
            for (Object o : s.table("pkAddrs")) {
                JSONObject a = (JSONObject) o;
                if (!mid.isEmpty() && !"0".equals(mid) && !mid.equals(a.getString("membershipId"))) continue;
                if (!kw.isEmpty() && !(a.getString("pkCompany").contains(kw) || a.getString("pkName").contains(kw) || a.getString("pkAddr").contains(kw))) continue;
                rows.add(a);
            }
            // pinned ("Y") first, then the newest
            rows.sort((x, y) -> {
                int p = Boolean.compare("Y".equals(y.getString("state")), "Y".equals(x.getString("state")));
                return p != 0 ? p : Integer.compare(y.getIntValue("id"), x.getIntValue("id"));
            });
            int size = Math.max(1, call.param("pageSize") == null ? 20 : Integer.parseInt(call.param("pageSize")));
            int page = Math.max(1, call.param("pageNum") == null ? 1 : Integer.parseInt(call.param("pageNum")));
            JSONArray all = new JSONArray();
            all.addAll(rows);
            return Orders.page(all, page, size);
        });
        s.on("POST", "/ops/pkMembership", call -> {
            JSONObject p = call.body;
            if (nz(p.getString("pkName")).trim().isEmpty()) throw new Q5StubServer.Refused("300400", "联系人不能为空");
            if (nz(p.getString("pkTel")).trim().isEmpty()) throw new Q5StubServer.Refused("300400", "电话不能为空");
            if (nz(p.getString("pkAddr")).trim().isEmpty()) throw new Q5StubServer.Refused("300400", "地址不能为空");
            JSONArray rows = s.table("pkAddrs");
            JSONObject a = new JSONObject(true);
            a.put("id", nextId(rows));
            a.put("membershipId", p.getIntValue("membershipId"));
            a.put("state", "N");
            for (String k : new String[]{"pkName", "pkTel", "pkAddr", "pkAddr2", "pkCompany", "pkLocation"}) a.put(k, nz(p.getString(k)));
            rows.add(a);
            return "OK";
        });
        s.on("PUT", "/ops/pkMembership/sort", call -> {
            JSONObject a = s.find("pkAddrs", "id", call.param("id"));
            if (a == null) throw new Q5StubServer.Refused("300404", "地址不存在");
            a.put("state", "Y".equals(call.param("state")) ? "Y" : "N");
            return "OK";
        });
        s.on("DELETE", "/ops/pkMembership/{id}", call -> {
            JSONObject a = s.find("pkAddrs", "id", call.param("id"));
            if (a == null) throw new Q5StubServer.Refused("300404", "地址不存在");
            s.table("pkAddrs").remove(a);
            return "OK";
        });

        // ---- courier tasks ----
        s.on("GET", "/ops/pkbillTask/list", call -> {
            String state = nz(call.param("pkbillTaskState"));
            String kw = nz(call.param("keyword")).trim();
            JSONArray out = new JSONArray();
            for (JSONObject t : myTasks(s, call)) {
                if (!state.isEmpty() && !state.equals(t.getString("pkbillTaskState"))) continue;
                JSONObject b = bill(s, t.getString("pkbillId"));
                if (!kw.isEmpty() && !matches(b, kw)) continue;
                out.add(listBean(b, t));
            }
            return out;
        });
        s.on("GET", "/ops/pkbillTask/state/count", call -> {
            JSONArray out = new JSONArray();
            List<JSONObject> mine = myTasks(s, call);
            for (String st : TASK_STATES) {
                int n = 0;
                for (JSONObject t : mine) if (st.equals(t.getString("pkbillTaskState"))) n++;
                out.add(count(st, n));
            }
            out.add(count("ALL", mine.size()));
            return out;
        });
        Q5StubServer.Handler receive = call -> {
            JSONObject t = task(s, call, call.param("id"));
            if (!"TORECEIVE".equals(t.getString("pkbillTaskState")))
                throw new Q5StubServer.Refused("300510", "任务已" + stateName(t.getString("pkbillTaskState")) + "，不能接单");
            t.put("pkbillTaskState", "RECEIVED");
            JSONObject b = bill(s, t.getString("pkbillId"));
            b.put("pkbillState", "RECEIVED");
            log(s, call, b, "接单", call.user.getString("userName") + "接单");
            return "OK";
        };
        // the task detail (PickOrderViewModel) sends PUT, the task list (PickOrderViewModel4) POST
        s.on("PUT", "/ops/pkbillTask/app/receivingOrders", receive);
        s.on("POST", "/ops/pkbillTask/app/receivingOrders", receive);
        Q5StubServer.Handler transfer = call -> {
            JSONObject t = task(s, call, call.param("id"));
            String st = t.getString("pkbillTaskState");
            if (!"TORECEIVE".equals(st) && !"RECEIVED".equals(st))
                throw new Q5StubServer.Refused("300511", "任务已" + stateName(st) + "，不能转单");
            JSONObject d = s.find("pkDrivers", "pkUserId", call.body.get("pkUserId"));
            if (d == null) throw new Q5StubServer.Refused("300404", "请选择转单的司机");
            if (d.getIntValue("pkUserId") == t.getIntValue("pkUserId")) throw new Q5StubServer.Refused("300512", "不能转给自己");
            JSONObject b = bill(s, t.getString("pkbillId"));
            t.put("pkbillTaskState", "TRANSFERED");
            assign(s, b, d);
            log(s, call, b, "转单", "转单给" + d.getString("pkUserName"));
            return "OK";
        };
        s.on("PUT", "/ops/pkbillTask/app/transfer", transfer);
        s.on("POST", "/ops/pkbillTask/app/transfer", transfer);
        s.on("GET", "/ops/pkbillTask/app/pkbill/tel", call -> {
            JSONObject b = bill(s, call.param("pkbillId"));
            if (!"Y".equals(call.param("isCreateUser"))) return nz(b.getString("pkTel"));
            for (Object o : s.table("users")) {
                JSONObject u = (JSONObject) o;
                if (u.getIntValue("companyId") == b.getIntValue("companyId") && nz(u.getString("userName")).equals(b.getString("createUserName"))) return nz(u.getString("userPhone"));
            }
            return "";
        });
        s.on("GET", "/ops/pkbillTask/app/{id}/detail", call -> {
            JSONObject t = task(s, call, call.param("id"));
            return detail(s, bill(s, t.getString("pkbillId")), t);
        });
        s.on("GET", "/ops/pkbillTask/app/{id}/order", call -> {
            JSONObject r = new JSONObject(true);
            r.put("list", bill(s, call.param("id")).getJSONArray("orders"));
            r.put("replaces", new JSONArray());
            return r;
        });
        // photos: confirm the pick-up with its photos, add photos, remove one
        s.on("PUT", "/ops/pkbillTask/app/{id}/pickup", call -> {
            JSONObject t = task(s, call, call.param("id"));
            if (!"RECEIVED".equals(t.getString("pkbillTaskState")))
                throw new Q5StubServer.Refused("300513", "请先接单再揽收");
            String ids = fileIds(s, call);
            JSONObject b = bill(s, t.getString("pkbillId"));
            t.put("pkbillTaskState", "PICKUPED");
            b.put("pkbillState", "PICKUPED");
            b.put("pickupedFileIds", ids);
            log(s, call, b, "揽收", "揽收完成，照片" + ids.split(",").length + "张");
            return "OK";
        });
        s.on("POST", "/ops/pkbillTask/app/{id}/file", call -> {
            JSONObject b = bill(s, call.param("id"));
            String ids = fileIds(s, call);
            String old = nz(b.getString("pickupedFileIds"));
            int n = old.isEmpty() ? 0 : old.split(",").length;
            if (n + ids.split(",").length > 5) throw new Q5StubServer.Refused("300514", "最多5张照片");
            b.put("pickupedFileIds", old.isEmpty() ? ids : old + "," + ids);
            log(s, call, b, "添加照片", "添加照片" + ids.split(",").length + "张");
            return "OK";
        });
        s.on("DELETE", "/ops/pkbillTask/app/{taskId}/file/{fileId}", call -> {
            JSONObject b = bill(s, call.param("taskId"));
            List<String> left = new ArrayList<>();
            boolean found = false;
            for (String id : nz(b.getString("pickupedFileIds")).split(",")) {
                if (id.isEmpty()) continue;
                if (id.equals(call.param("fileId"))) found = true; else left.add(id);
            }
            if (!found) throw new Q5StubServer.Refused("300404", "照片不存在");
            if (left.isEmpty()) throw new Q5StubServer.Refused("300515", "至少保留一张照片");
            b.put("pickupedFileIds", String.join(",", left));
            log(s, call, b, "删除照片", "删除照片");
            return "OK";
        });
        s.on("POST", "/ops/file/list", call -> {
            JSONArray out = new JSONArray();
            JSONArray ids = call.body.getJSONArray("ids");
            if (ids == null) ids = new JSONArray();
            for (Object id : ids) {
                JSONObject u = file(s, id);
                if (u != null) out.add(fileBean(s, u));
            }
            return out;
        });
        s.on("GET", "/fle/file/download/{id}", call -> {
            JSONObject u = file(s, call.param("id"));
            if (u == null) throw new Q5StubServer.Refused("300404", "文件不存在");
            return fileBean(s, u);
        });
    }

    // ---- helpers ----

    static String nz(String v) {
        return v == null ? "" : v;
    }

    static JSONObject count(String state, int n) {
        JSONObject c = new JSONObject(true);
        c.put("state", state);
        c.put("count", n);
        return c;
    }

    static int nextId(JSONArray rows) {
        int max = 0;
        for (Object o : rows) max = Math.max(max, ((JSONObject) o).getIntValue("id"));
        return max + 1;
    }

    static List<JSONObject> bills(Q5StubServer s, Q5StubServer.Call call) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : s.table("pkbills")) {
            JSONObject b = (JSONObject) o;
            if (b.getIntValue("companyId") == call.user.getIntValue("companyId")) out.add(b);
        }
        return out;
    }

    static List<JSONObject> drivers(Q5StubServer s, Q5StubServer.Call call) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : s.table("pkDrivers")) {
            JSONObject d = (JSONObject) o;
            if (d.getIntValue("companyId") == call.user.getIntValue("companyId")) out.add(d);
        }
        return out;
    }

    static List<JSONObject> myTasks(Q5StubServer s, Q5StubServer.Call call) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : s.table("pkTasks")) {
            JSONObject t = (JSONObject) o;
            if (t.getIntValue("pkUserId") == call.user.getIntValue("id") && !"CANCELEN".equals(t.getString("pkbillTaskState")) && !"TRANSFERED".equals(t.getString("pkbillTaskState"))) out.add(t);
        }
        return out;
    }

    static JSONObject bill(Q5StubServer s, String id) {
        JSONObject b = s.find("pkbills", "id", id);
        if (b == null) throw new Q5StubServer.Refused("300404", "揽收单不存在：" + id);
        return b;
    }

    /** The signed-in user's task (the newest) on the bill of that id: the courier screens pass their rows' bill ids. */
    static JSONObject task(Q5StubServer s, Q5StubServer.Call call, String id) {
        JSONObject t = null;
        for (Object o : s.table("pkTasks")) {
            JSONObject r = (JSONObject) o;
            if (r.getString("pkbillId").equals(id) && r.getIntValue("pkUserId") == call.user.getIntValue("id")) t = r;
        }
        if (t == null) throw new Q5StubServer.Refused("300404", "揽收任务不存在：" + id);
        return t;
    }

    static boolean matches(JSONObject b, String kw) {
        for (String k : new String[]{"pkbillNo", "pkName", "pkTel", "pkCompany", "membershipAccount", "membershipName"})
            if (nz(b.getString(k)).contains(kw)) return true;
        for (Object o : b.getJSONArray("orders"))
            if (kw.equals(((JSONObject) o).getString("referenceno")) || kw.equals(((JSONObject) o).getString("referenceno2"))) return true;
        return false;
    }

    static String stateName(String st) {
        switch (nz(st)) {
            case "RECEIVED": return "接单";
            case "PICKUPED": return "揽收";
            case "TRANSFERED": return "转出";
            case "CANCELEN": return "取消";
            default: return "待接单";
        }
    }

    static void checkBill(JSONObject p) {
        if (nz(p.getString("pkName")).trim().isEmpty()) throw new Q5StubServer.Refused("300400", "联系人不能为空");
        if (nz(p.getString("pkTel")).trim().isEmpty()) throw new Q5StubServer.Refused("300400", "联系电话不能为空");
        if (nz(p.getString("pkAddr")).trim().isEmpty()) throw new Q5StubServer.Refused("300400", "提货地址不能为空");
        if (p.getIntValue("apptPcs") <= 0) throw new Q5StubServer.Refused("300400", "件数必须大于0");
    }

    static void copyBill(JSONObject p, JSONObject b) {
        for (String k : new String[]{"pkCompany", "pkName", "pkTel", "pkAddr", "pkAddr2", "pkLocation", "apptRemark", "customsType", "apptType", "membershipAccount", "membershipName", "pkbillFileIds"})
            b.put(k, nz(p.getString(k)));
        for (String k : new String[]{"membershipId", "productId", "apptPcs", "exclusiveCustomerServiceUserId", "salesUserId"})
            b.put(k, p.getIntValue(k));
        b.put("apptPickupDatetime", p.getLongValue("apptPickupDatetime"));
        b.put("endPickupDatetime", p.getLongValue("endPickupDatetime"));
        b.put("apptActual", p.getBigDecimal("apptActual") == null ? "0" : p.getBigDecimal("apptActual").toPlainString());
        b.put("apptVolcbm", p.getBigDecimal("apptVolcbm") == null ? "0" : p.getBigDecimal("apptVolcbm").toPlainString());
    }

    static void closeTasks(Q5StubServer s, JSONObject b, String state) {
        for (Object o : s.table("pkTasks")) {
            JSONObject t = (JSONObject) o;
            String st = t.getString("pkbillTaskState");
            if (t.getIntValue("pkbillId") == b.getIntValue("id") && ("TORECEIVE".equals(st) || "RECEIVED".equals(st))) t.put("pkbillTaskState", state);
        }
    }

    static void assign(Q5StubServer s, JSONObject b, JSONObject d) {
        JSONArray tasks = s.table("pkTasks");
        JSONObject t = new JSONObject(true);
        t.put("id", nextId(tasks));
        t.put("pkbillId", b.getIntValue("id"));
        t.put("pkUserId", d.getIntValue("pkUserId"));
        t.put("pkbillTaskState", "TORECEIVE");
        tasks.add(t);
        b.put("pkbillState", "TORECEIVE");
        b.put("pkUserId", d.getIntValue("pkUserId"));
        b.put("pkUserName", d.getString("pkUserName"));
        b.put("pkUserTel", d.getString("pkUserTel"));
        b.put("plateNo", d.getString("plateNo"));
        b.put("dispatchAreaId", d.getIntValue("dispatchAreaId"));
        b.put("pkStatId", d.getIntValue("dispatchStatId"));
    }

    static JSONObject listBean(JSONObject b, JSONObject t) {
        JSONObject r = new JSONObject(true);
        for (String k : b.keySet()) if (!"orders".equals(k)) r.put(k, b.get(k));
        r.put("pkbillId", b.getIntValue("id"));
        if (t != null) r.put("pkbillTaskState", t.getString("pkbillTaskState"));
        return r;
    }

    static JSONObject detail(Q5StubServer s, JSONObject b, JSONObject t) {
        JSONObject r = listBean(b, t);
        JSONObject pk = new JSONObject(true);
        for (String k : b.keySet()) if (!"orders".equals(k)) pk.put(k, b.get(k));
        r.put("pkbill", pk);
        JSONArray tasks = new JSONArray();
        for (Object o : s.table("pkTasks")) if (((JSONObject) o).getIntValue("pkbillId") == b.getIntValue("id")) tasks.add(o);
        r.put("tasks", tasks);
        r.put("list", b.getJSONArray("orders"));
        r.put("replaces", new JSONArray());
        return r;
    }

    static void log(Q5StubServer s, Q5StubServer.Call call, JSONObject b, String node, String describe) {
        JSONArray logs = s.table("pkLogs");
        JSONObject l = new JSONObject(true);
        l.put("id", String.valueOf(logs.size() + 1));
        l.put("companyId", b.getIntValue("companyId"));
        l.put("tableId", b.getIntValue("id"));
        l.put("tableName", "ops_pkbill");
        l.put("operateNode", node);
        l.put("describe", describe);
        l.put("operator", call.user.getString("userName"));
        l.put("operateDatetime", System.currentTimeMillis());
        l.put("createDatetime", System.currentTimeMillis());
        logs.add(l);
    }

    /** The comma-joined ids of uploaded files in the call ({fileIds: "1,2"}); each must have been uploaded. */
    static String fileIds(Q5StubServer s, Q5StubServer.Call call) {
        String ids = nz(call.param("fileIds")).trim();
        if (ids.isEmpty()) throw new Q5StubServer.Refused("300400", "请先上传照片");
        for (String id : ids.split(",")) {
            JSONObject u = s.find("uploads", "fileId", id.trim());
            if (u == null || !u.getBooleanValue("received")) throw new Q5StubServer.Refused("300404", "照片未上传：" + id);
        }
        return ids;
    }

    static JSONObject file(Q5StubServer s, Object id) {
        for (String t : new String[]{"uploads", "pkFiles"}) {
            JSONObject u = s.find(t, "fileId", id);
            if (u != null) return u;
        }
        return null;
    }

    static JSONObject fileBean(Q5StubServer s, JSONObject u) {
        JSONObject f = new JSONObject(true);
        f.put("id", u.getIntValue("fileId"));
        f.put("fileId", String.valueOf(u.get("fileId")));
        f.put("fileName", u.getString("originName"));
        f.put("fileExt", "jpg");
        f.put("fileUrl", s.url() + "/fle/uploaded/" + u.get("fileId"));
        return f;
    }
}
