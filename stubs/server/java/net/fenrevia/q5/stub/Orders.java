/*
 * Stand-in Q5 server (see Q5StubServer): orders with their pieces, receivable fees, tracking (POD), attachments and
 * problems, and the pickers the order screens use (products, destinations, members, fee items, employees, problem
 * statuses). Its tables come from stubs/server/q5-orders.json into the store; the calls change them.
 */
package net.fenrevia.q5.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

class Orders {

    static void register(Q5StubServer s) {
        try {
            File f = new File(System.getProperty("q5.stub.orders", "stubs/server/q5-orders.json"));
            JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            for (String key : seed.keySet()) s.store.put(key, seed.get(key));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // files get their download address on this server
        for (Object o : s.table("orders")) {
            JSONArray files = ((JSONObject) o).getJSONArray("files");
            for (int i = 0; i < files.size(); i++) files.getJSONObject(i).put("fileUrl", "/fle/raw/" + ((JSONObject) o).getIntValue("id") + "/" + i);
            recompute((JSONObject) o);
        }

        // ---- order list and pickers ----
        s.on("POST", "/ord/order/list", call -> {
            JSONObject b = call.body;
            String no = b.getString("noList") == null ? "" : b.getString("noList").trim();
            String state = b.getString("orderState") == null ? "" : b.getString("orderState");
            JSONArray all = new JSONArray();
            for (Object o : s.table("orders")) {
                JSONObject r = (JSONObject) o;
                if (!no.isEmpty() && !(no.equals(r.getString("jobno")) || no.equals(r.getString("refno")) || no.equals(r.getString("referenceno")))) continue;
                if (!state.isEmpty() && !state.equals(r.getString("orderState"))) continue;
                if (b.getInteger("membershipId") != null && b.getIntValue("membershipId") != r.getIntValue("membershipId")) continue;
                if (!inIds(b.getJSONArray("productIds"), r.getIntValue("productId"))) continue;
                if (!inIds(b.getJSONArray("destIds"), r.getIntValue("destId"))) continue;
                if (!inRange(b.getLong("orderDatetimeStart"), b.getLong("orderDatetimeEnd"), r.getLong("orderDatetime"))) continue;
                if (!inRange(b.getLong("daDatetimeStart"), b.getLong("daDatetimeEnd"), r.getLong("daDatetime"))) continue;
                if (!inRange(b.getLong("puDatetimeStart"), b.getLong("puDatetimeEnd"), r.getLong("puDatetime"))) continue;
                all.add(listBean(s, r));
            }
            int size = Math.max(1, b.getIntValue("pageSize") == 0 ? 20 : b.getIntValue("pageSize"));
            int page = Math.max(1, b.getIntValue("pageNum"));
            JSONObject resp = page(all, page, size);
            JSONArray replaces = new JSONArray();
            replaces.add(replace("withStatId", "withStatName", s.table("stations"), "id", "name"));
            replaces.add(replace("destId", "destName", s.table("dests"), "id", "destName"));
            replaces.add(replace("productId", "productCode", s.table("products"), "id", "productCode"));
            replaces.add(replace("productId", "productName", s.table("products"), "id", "productName"));
            resp.put("replaces", replaces);
            return resp;
        });
        s.on("GET", "/prd/product/calltable", call -> filter(s.table("products"), call.param("queryVal"), "productCode", "productName"));
        s.on("GET", "/ord/dest/calltable", call -> filter(s.table("dests"), call.param("queryVal"), "destCode", "destName"));
        s.on("GET", "/mms/member/calltable", call -> filter((JSONArray) JSON.toJSON(Members.members(s, call)), call.param("queryVal"), "membershipAccount", "membershipName"));
        s.on("GET", "/bms/arded/calltable", call -> s.table("ardeds"));
        s.on("GET", "/ord/problemStatus/calltable", call -> filter(s.table("problemStatuses"), call.param("queryVal"), "problemStatusCode", "problemStatusName"));
        s.on("GET", "/org/emp/calltable", call -> {
            JSONArray out = new JSONArray();
            for (Object o : s.table("users")) {
                JSONObject u = (JSONObject) o;
                if (u.getIntValue("companyId") != call.user.getIntValue("companyId")) continue;
                JSONObject e = new JSONObject(true);
                e.put("userId", u.get("id"));
                e.put("userNo", u.get("userNo"));
                e.put("userName", u.get("userName"));
                e.put("companyId", u.get("companyId"));
                e.put("statId", u.get("statId"));
                e.put("isusing", "Y");
                out.add(e);
            }
            return out;
        });

        // ---- order detail and its tabs ----
        s.on("GET", "/ord/order/{id}/info", call -> detail(s, order(s, call.param("id"))));
        s.on("GET", "/ord/order/{jobno}/details", call -> {
            JSONObject o = null;
            for (Object r : s.table("orders")) if (call.param("jobno").equals(((JSONObject) r).getString("jobno"))) o = (JSONObject) r;
            if (o == null) throw new Q5StubServer.Refused("300404", "运单不存在：" + call.param("jobno"));
            return detail(s, o);
        });
        s.on("GET", "/ord/orderPcs/nopage/list", call -> {
            JSONObject resp = new JSONObject(true);
            resp.put("list", order(s, call.param("orderId")).getJSONArray("pieces"));
            resp.put("hasNextPage", false);
            return resp;
        });
        s.on("GET", "/prd/product/{id}", call -> {
            JSONObject p = s.find("products", "id", call.param("id"));
            if (p == null) throw new Q5StubServer.Refused("300404", "产品不存在");
            return p;
        });
        s.on("PUT", "/ord/order/ar/info", call -> {
            JSONObject o = order(s, call.param("id"));
            double weig = call.body.getDoubleValue("weig");
            if (weig <= 0) throw new Q5StubServer.Refused("300400", "计费重必须大于0");
            o.put("arWeig", weig);
            return "";
        });
        s.on("POST", "/ord/order/line/pod", call -> {
            JSONObject o = order(s, call.param("orderId"));
            JSONObject t = new JSONObject(true);
            for (String k : new String[]{"jobno", "referenceno", "refno", "orderState", "destId", "daDatetime"}) t.put(k, o.get(k));
            t.put("orderId", o.get("id"));
            JSONObject dest = s.find("dests", "id", o.get("destId"));
            t.put("destCode", dest == null ? "" : dest.get("destCode"));
            t.put("destName", dest == null ? "" : dest.get("destName"));
            JSONArray pods = o.getJSONArray("pods");
            JSONObject last = pods.isEmpty() ? null : pods.getJSONObject(pods.size() - 1);
            t.put("lastPodStatusCode", last == null ? "" : last.get("podStatusCode"));
            t.put("lastPodStatName", last == null ? "" : last.get("podStatName"));
            t.put("lastPodDatetime", last == null ? o.get("orderDatetime") : last.get("podDatetime"));
            t.put("daDatetime", o.get("daDatetime") == null ? o.get("orderDatetime") : o.get("daDatetime"));
            JSONArray list = new JSONArray();
            for (Object p : pods) {
                JSONObject pod = (JSONObject) ((JSONObject) p).clone();
                pod.put("orderId", o.get("id"));
                list.add(pod);
            }
            t.put("podList", list);
            JSONArray out = new JSONArray();
            out.add(t);
            return out;
        });
        s.on("GET", "/ord/pod/status/list", call -> {
            JSONObject r = new JSONObject(true);
            r.put("list", s.table("podStatuses"));
            return r;
        });
        s.on("GET", "/ord/orderPod/{id}/isonlycompany", call -> {
            for (Object o : s.table("orders")) {
                for (Object p : ((JSONObject) o).getJSONArray("pods")) {
                    JSONObject pod = (JSONObject) p;
                    if (pod.getString("id").equals(call.param("id"))) {
                        if ("Y".equals(pod.getString("onlyCompany"))) throw new Q5StubServer.Refused("300403", "该轨迹仅公司内部可见");
                        return "";
                    }
                }
            }
            throw new Q5StubServer.Refused("300404", "轨迹不存在");
        });
        s.on("GET", "/ord/order/list/file", call -> {
            JSONArray out = new JSONArray();
            for (Object f : order(s, call.param("orderId")).getJSONArray("files")) {
                JSONObject file = (JSONObject) ((JSONObject) f).clone();
                file.remove("content");
                file.put("fileUrl", s.url() + file.getString("fileUrl"));
                out.add(file);
            }
            return out;
        });
        s.open("GET", "/fle/raw/{orderId}/{index}", call -> {
            JSONArray files = order(s, call.param("orderId")).getJSONArray("files");
            int i = Integer.parseInt(call.param("index"));
            if (i < 0 || i >= files.size()) return new Q5StubServer.Raw(404, new byte[0]);
            return new Q5StubServer.Raw(200, files.getJSONObject(i).getString("content").getBytes(StandardCharsets.UTF_8));
        });

        // ---- receivable fees ----
        s.on("GET", "/bms/orderFee/{orderId}", call -> {
            JSONObject o = order(s, call.param("orderId"));
            JSONObject r = new JSONObject(true);
            for (String k : new String[]{"arTotalCharge", "scTotalCharge", "apTotalCharge", "spTotalCharge"}) r.put(k, o.getDoubleValue(k));
            r.put("orderId", o.get("id"));
            return r;
        });
        s.on("GET", "/bms/orderArDtl/{orderId}/all", call -> order(s, call.param("orderId")).getJSONArray("fees"));
        s.on("GET", "/bms/orderArDtl/{id}", call -> fee(s, call.param("id"))[1]);
        s.on("POST", "/bms/orderArDtl/{orderId}/ar/dtl", call -> {
            JSONObject o = order(s, call.param("orderId"));
            JSONObject f = checkedFee(s, call.body);
            int id = 0;
            for (Object r : s.table("orders")) for (Object x : ((JSONObject) r).getJSONArray("fees")) id = Math.max(id, ((JSONObject) x).getIntValue("id"));
            f.put("id", id + 1);
            f.put("orderId", o.get("id"));
            f.put("auditState", "N");
            f.put("billingState", "TOBILLING");
            f.put("writeoffState", "TOWRITEOFF");
            o.getJSONArray("fees").add(f);
            recompute(o);
            return "";
        });
        s.on("PUT", "/bms/orderArDtl/{orderId}/ar/dtl", call -> {
            JSONObject[] of = fee(s, call.body.getString("id"));
            if ("Y".equals(of[1].getString("auditState"))) throw new Q5StubServer.Refused("300409", "费用已审核，不能修改");
            JSONObject f = checkedFee(s, call.body);
            for (String k : f.keySet()) of[1].put(k, f.get(k));
            recompute(of[0]);
            return "";
        });
        s.on("DELETE", "/bms/orderArDtl/{orderId}/{id}", call -> {
            JSONObject[] of = fee(s, call.param("id"));
            if ("Y".equals(of[1].getString("auditState"))) throw new Q5StubServer.Refused("300409", "费用已审核，不能删除");
            of[0].getJSONArray("fees").remove(of[1]);
            recompute(of[0]);
            return "";
        });
        s.on("PUT", "/bms/orderArDtl/{orderId}/{id}/audit", call -> {
            JSONObject[] of = fee(s, call.param("id"));
            if ("Y".equals(of[1].getString("auditState"))) throw new Q5StubServer.Refused("300409", "费用已审核");
            of[1].put("auditState", "Y");
            return "";
        });
        s.on("PUT", "/bms/orderArDtl/{orderId}/{id}/cancel/audit", call -> {
            JSONObject[] of = fee(s, call.param("id"));
            if (!"Y".equals(of[1].getString("auditState"))) throw new Q5StubServer.Refused("300409", "费用未审核");
            if (!"TOBILLING".equals(of[1].getString("billingState"))) throw new Q5StubServer.Refused("300409", "费用已出账单，不能撤销审核");
            of[1].put("auditState", "N");
            return "";
        });

        // ---- problems ----
        s.on("POST", "/ord/problem/list", call -> {
            String no = call.body.getString("noList") == null ? "" : call.body.getString("noList").trim();
            String state = call.body.getString("problemState") == null ? "" : call.body.getString("problemState");
            JSONArray all = new JSONArray();
            for (Object o : s.table("problems")) {
                JSONObject p = (JSONObject) o;
                if (!no.isEmpty() && !no.equals(p.getString("jobno"))) continue;
                if (!state.isEmpty() && !state.equals(p.getString("problemState"))) continue;
                all.add(problemBean(s, p));
            }
            JSONObject resp = page(all, Math.max(1, call.body.getIntValue("pageNum")), call.body.getIntValue("pageSize") == 0 ? 20 : call.body.getIntValue("pageSize"));
            JSONArray replaces = new JSONArray();
            JSONArray users = new JSONArray();
            for (Object u : s.table("users")) users.add(u);
            replaces.add(replace("handleUserId", "handleUserName", users, "id", "userName"));
            replaces.add(replace("problemStatusId", "problemStatusName", s.table("problemStatuses"), "id", "problemStatusName"));
            resp.put("replaces", replaces);
            return resp;
        });
        s.on("GET", "/ord/problem/order/{orderId}", call -> {
            JSONArray out = new JSONArray();
            for (Object o : s.table("problems")) {
                JSONObject p = (JSONObject) o;
                if (p.getString("orderId").equals(call.param("orderId"))) out.add(problemBean(s, p));
            }
            return out;
        });
        s.on("GET", "/ord/problem/{id}", call -> {
            JSONObject p = s.find("problems", "id", call.param("id"));
            if (p == null) throw new Q5StubServer.Refused("300404", "问题不存在");
            JSONObject r = new JSONObject(true);
            r.put("id", p.get("id"));
            r.put("orderId", p.get("orderId"));
            r.put("problemReplyList", p.getJSONArray("replys"));
            return r;
        });
        s.on("POST", "/ord/problem", call -> {
            JSONObject b = call.body;
            JSONObject o = s.find("orders", "jobno", b.getString("jobno"));
            if (o == null) throw new Q5StubServer.Refused("300404", "运单不存在：" + b.getString("jobno"));
            JSONObject st = s.find("problemStatuses", "id", b.get("problemStatusId"));
            if (st == null) throw new Q5StubServer.Refused("300400", "请选择问题状态");
            if (b.getString("problemRemark") == null || b.getString("problemRemark").trim().isEmpty()) throw new Q5StubServer.Refused("300400", "问题说明不能为空");
            JSONObject p = new JSONObject(true);
            int id = 0;
            for (Object r : s.table("problems")) id = Math.max(id, ((JSONObject) r).getIntValue("id"));
            p.put("id", id + 1);
            p.put("orderId", o.get("id"));
            p.put("jobno", o.get("jobno"));
            p.put("problemStatusId", st.get("id"));
            p.put("problemState", "TOPROCESS");
            p.put("problemStage", st.get("problemStage"));
            p.put("problemType", st.get("problemType"));
            p.put("problemRemark", b.getString("problemRemark"));
            p.put("handleUserId", b.getIntValue("handleUserId"));
            p.put("noticeUserIds", b.getString("noticeUserIds"));
            p.put("ispublicMembership", b.getString("ispublicMembership"));
            p.put("replyLimit", b.get("replyLimit"));
            p.put("fileList", b.getJSONArray("fileList"));
            p.put("createDatetime", System.currentTimeMillis());
            p.put("replys", new JSONArray());
            s.table("problems").add(p);
            o.put("AFTER".equals(st.getString("problemStage")) ? "problemAfter" : "problem", true);
            return "";
        });
        s.on("POST", "/ord/problem/reply", call -> {
            JSONObject b = call.body;
            JSONObject p = s.find("problems", "id", b.get("problemId"));
            if (p == null) throw new Q5StubServer.Refused("300404", "问题不存在");
            if ("PROCESSED".equals(p.getString("problemState"))) throw new Q5StubServer.Refused("300409", "问题已处理完成，不能再回复");
            String text = b.getString("replyConent");
            if (text == null || text.trim().isEmpty()) throw new Q5StubServer.Refused("300400", "回复内容不能为空");
            JSONObject r = new JSONObject(true);
            r.put("id", p.getJSONArray("replys").size() + 1);
            r.put("problemId", p.get("id"));
            r.put("orderId", p.get("orderId"));
            r.put("jobno", p.get("jobno"));
            r.put("replyConent", text);
            r.put("problemState", b.getString("problemState"));
            r.put("replyUserId", call.user.get("id"));
            r.put("replyUserName", call.user.get("userName"));
            r.put("replyDatetime", System.currentTimeMillis());
            r.put("fileList", b.getJSONArray("fileList") == null ? new JSONArray() : b.getJSONArray("fileList"));
            p.getJSONArray("replys").add(r);
            p.put("problemState", b.getString("problemState"));
            p.put("lastReplyConent", text);
            p.put("lastReplyUserName", call.user.get("userName"));
            p.put("lastReplyDatetime", r.get("replyDatetime"));
            return "";
        });

        // ---- picture upload: ask for an upload address, then post the file there ----
        s.on("POST", "/fle/file/direct", call -> {
            String name = call.body.getString("originName");
            if (name == null || name.isEmpty()) throw new Q5StubServer.Refused("300400", "文件名不能为空");
            JSONArray up = s.table("uploads");
            int id = up.size() + 1;
            JSONObject u = new JSONObject(true);
            u.put("fileId", id);
            u.put("originName", name);
            u.put("received", false);
            up.add(u);
            JSONObject r = new JSONObject(true);
            r.put("fileId", id);
            r.put("originName", name);
            r.put("signedUrl", s.url() + "/fle/upload/" + id);
            r.put("downloadUrl", s.url() + "/fle/uploaded/" + id);
            Map<String, String> params = new LinkedHashMap<>();
            params.put("key", "ord/" + id + "/" + name);
            r.put("requestParams", params);
            r.put("expire", 600);
            return r;
        });
        s.open("POST", "/fle/upload/{id}", call -> {
            JSONObject u = s.find("uploads", "fileId", call.param("id"));
            if (u == null) return new Q5StubServer.Raw(404, new byte[0]);
            u.put("received", true);
            u.put("bytes", filePart(call.bytes));
            return new Q5StubServer.Raw(204, new byte[0]);
        });
        s.open("GET", "/fle/uploaded/{id}", call -> {
            JSONObject u = s.find("uploads", "fileId", call.param("id"));
            return u == null || u.getBytes("bytes") == null ? new Q5StubServer.Raw(404, new byte[0]) : new Q5StubServer.Raw(200, u.getBytes("bytes"));
        });
    }

    /** The bytes of the "file" part of a multipart/form-data body (its boundary is the body's first line). */
    static byte[] filePart(byte[] body) {
        String b = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = b.substring(0, b.indexOf("\r\n"));
        int start = b.indexOf("\r\n\r\n", b.indexOf("name=\"file\"")) + 4;
        return b.substring(start, b.indexOf("\r\n" + boundary, start)).getBytes(StandardCharsets.ISO_8859_1);
    }

    static boolean inIds(JSONArray ids, int id) {
        if (ids == null || ids.isEmpty()) return true;
        for (Object o : ids) if (o != null && ((Number) o).intValue() == id) return true;
        return false;
    }

    static boolean inRange(Long start, Long end, Long value) {
        if (start == null && end == null) return true;
        if (value == null) return false;
        return (start == null || value >= start) && (end == null || value <= end);
    }

    static JSONObject page(JSONArray all, int page, int size) {
        JSONObject resp = new JSONObject(true);
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) list.add(all.get(i));
        resp.put("list", list);
        resp.put("hasNextPage", page * size < all.size());
        return resp;
    }

    static JSONArray filter(JSONArray rows, String q, String f1, String f2) {
        if (q == null || q.trim().isEmpty()) return rows;
        JSONArray out = new JSONArray();
        for (Object o : rows) {
            JSONObject r = (JSONObject) o;
            if (String.valueOf(r.get(f1)).contains(q.trim()) || String.valueOf(r.get(f2)).contains(q.trim())) out.add(r);
        }
        return out;
    }

    static JSONObject replace(String source, String target, JSONArray rows, String key, String value) {
        JSONObject r = new JSONObject(true);
        r.put("sourceField", source);
        r.put("newField", target);
        JSONObject map = new JSONObject(true);
        for (Object o : rows) map.put(((JSONObject) o).getString(key), ((JSONObject) o).getString(value));
        r.put("dataMap", map);
        return r;
    }

    static JSONObject order(Q5StubServer s, String id) {
        JSONObject o = s.find("orders", "id", id);
        if (o == null) throw new Q5StubServer.Refused("300404", "订单不存在");
        return o;
    }

    static JSONObject listBean(Q5StubServer s, JSONObject o) {
        JSONObject b = new JSONObject(true);
        for (String k : new String[]{"id", "jobno", "refno", "referenceno", "referenceno2", "productId", "destId", "withStatId", "orderState", "orderDatetime",
                "predPcs", "predWeig", "puPcs", "puWeig", "puActual", "arTotalCharge"}) b.put(k, o.get(k));
        b.put("isproblem", o.get("problem"));
        b.put("isproblemAfter", o.get("problemAfter"));
        JSONObject m = s.find("members", "id", o.get("membershipId"));
        if (m != null) {
            b.put("membershipAccount", m.get("membershipAccount"));
            b.put("membershipName", m.get("membershipName"));
        }
        return b;
    }

    static JSONObject detail(Q5StubServer s, JSONObject o) {
        JSONObject d = (JSONObject) o.clone();
        d.remove("pieces");
        d.remove("fees");
        d.remove("pods");
        d.remove("files");
        JSONObject p = s.find("products", "id", o.get("productId"));
        JSONObject dest = s.find("dests", "id", o.get("destId"));
        JSONObject st = s.find("stations", "id", o.get("withStatId"));
        JSONObject m = s.find("members", "id", o.get("membershipId"));
        if (p != null) {
            d.put("productCode", p.get("productCode"));
            d.put("productName", p.get("productName"));
        }
        if (dest != null) {
            d.put("destCode", dest.get("destCode"));
            d.put("destName", dest.get("destName"));
        }
        if (st != null) d.put("withStatName", st.get("name"));
        if (m != null) {
            for (String k : new String[]{"membershipAccount", "membershipName", "exclusiveCustomerServiceUserId", "salesUserId"}) d.put(k, m.get(k));
        }
        return d;
    }

    static JSONObject problemBean(Q5StubServer s, JSONObject p) {
        JSONObject b = (JSONObject) p.clone();
        b.remove("replys");
        JSONObject st = s.find("problemStatuses", "id", p.get("problemStatusId"));
        if (st != null) b.put("problemStatusName", st.get("problemStatusName"));
        JSONObject u = s.find("users", "id", p.get("handleUserId"));
        if (u != null) b.put("handleUserName", u.get("userName"));
        JSONObject o = s.find("orders", "id", p.get("orderId"));
        if (o != null) {
            for (String k : new String[]{"refno", "referenceno", "productId", "destId"}) b.put(k, o.get(k));
            JSONObject m = s.find("members", "id", o.get("membershipId"));
            if (m != null) {
                b.put("membershipAccount", m.get("membershipAccount"));
                b.put("membershipName", m.get("membershipName"));
            }
        }
        return b;
    }

    /** The order and the fee of that id. */
    static JSONObject[] fee(Q5StubServer s, String id) {
        for (Object o : s.table("orders")) {
            for (Object f : ((JSONObject) o).getJSONArray("fees")) {
                if (((JSONObject) f).getString("id").equals(id)) return new JSONObject[]{(JSONObject) o, (JSONObject) f};
            }
        }
        throw new Q5StubServer.Refused("300404", "费用不存在");
    }

    static JSONObject checkedFee(Q5StubServer s, JSONObject b) {
        JSONObject arded = s.find("ardeds", "ardedCode", b.getString("ardedCode"));
        if (arded == null) throw new Q5StubServer.Refused("300400", "费用科目不存在");
        if (b.getString("calcUnit") == null || b.getString("calcUnit").isEmpty()) throw new Q5StubServer.Refused("300400", "请选择单位");
        if (b.getString("chargeCur") == null || b.getString("chargeCur").isEmpty()) throw new Q5StubServer.Refused("300400", "请选择币别");
        if (b.getDoubleValue("charge") <= 0) throw new Q5StubServer.Refused("300400", "金额必须大于0");
        JSONObject f = new JSONObject(true);
        f.put("ardedCode", arded.get("ardedCode"));
        f.put("ardedName", arded.get("ardedName"));
        for (String k : new String[]{"charge", "formula", "calcUnit", "chargeCur", "standardCur", "remark", "remark2"}) f.put(k, b.get(k));
        return f;
    }

    /** The order's receivable total is the sum of its fees. */
    static void recompute(JSONObject o) {
        double total = 0;
        for (Object f : o.getJSONArray("fees")) total += ((JSONObject) f).getDoubleValue("charge");
        o.put("arTotalCharge", Math.round(total * 100) / 100.0);
    }
}
