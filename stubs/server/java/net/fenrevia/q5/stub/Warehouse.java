/*
 * Stand-in Q5 server (see Q5StubServer): warehouse scanning. Parcels (a waybill number with its piece numbers) go
 * PRED → PU (goods in, weighed and measured) → STORED (into storage) and are then loaded into a dispatch batch,
 * onto a board (pallet) or into a bag; batches are sent, boards and bags closed. Every scanned number is checked
 * against the store's number rules (noRules). Its tables come from stubs/server/q5-warehouse.json into the store;
 * the calls change them.
 */
package net.fenrevia.q5.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

class Warehouse {

    private static final String FAIL = Q5StubServer.CODE_FAIL;

    static void register(Q5StubServer s) {
        try {
            File f = new File(System.getProperty("q5.stub.warehouse", "stubs/server/q5-warehouse.json"));
            JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            for (String key : seed.keySet()) s.store.put(key, seed.get(key));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }

        // ---- goods in: weigh and measure ----
        s.on("POST", "/ops/pubill/order/large/pu", call -> {
            JSONObject b = call.body;
            String scanNo = trim(b.getString("scanNo"));
            boolean pcs = !"TICKET".equals(b.getString("puType"));
            checkRule(s, scanNo, pcs ? "CHILD_NO" : "ORDER_NO");
            JSONObject parcel = pcs ? parcelOfPiece(s, scanNo) : s.find("parcels", "jobno", scanNo);
            if (parcel == null) throw new Q5StubServer.Refused(FAIL, "单号不存在：" + scanNo);
            String type = b.getString("selectType");
            double actual = b.getDoubleValue("actual");
            double length = b.getDoubleValue("length"), width = b.getDoubleValue("width"), height = b.getDoubleValue("height");
            boolean needWeight = "WEIG".equals(type) || "ONLY_ACTUAL".equals(type);
            boolean needSize = "WEIG".equals(type) || "ONLY_VOLCBM".equals(type);
            if (needWeight && actual <= 0) throw new Q5StubServer.Refused(FAIL, "请输入重量");
            if (needSize && (length <= 0 || width <= 0 || height <= 0)) throw new Q5StubServer.Refused(FAIL, "请输入长宽高");
            JSONArray pieces = parcel.getJSONArray("pieces");
            int done = 0;
            for (Object o : pieces) {
                JSONObject p = (JSONObject) o;
                if (pcs && !scanNo.equals(p.getString("no"))) continue;
                if (p.getBooleanValue("pu")) {
                    if (pcs) throw new Q5StubServer.Refused(FAIL, "已入货，不能重复入货：" + scanNo);
                    continue;
                }
                p.put("pu", true);
                p.put("actual", actual);
                p.put("length", length);
                p.put("width", width);
                p.put("height", height);
                done++;
            }
            if (done == 0) throw new Q5StubServer.Refused(FAIL, "已入货，不能重复入货：" + scanNo);
            parcel.put("actual", parcel.getDoubleValue("actual") + actual);
            int puPcs = 0;
            for (Object o : pieces) if (((JSONObject) o).getBooleanValue("pu")) puPcs++;
            if ("PRED".equals(parcel.getString("state"))) parcel.put("state", "PU");
            JSONObject bean = goodsBean(parcel, scanNo, done);
            bean.put("actual", actual);
            bean.put("length", length);
            bean.put("width", width);
            bean.put("height", height);
            bean.put("puPcs", puPcs);
            bean.put("predPcs", pieces.size());
            return bean;
        });

        // ---- into storage ----
        s.on("PUT", "/ops/order/im/{jobno}/storage", call -> {
            String no = trim(call.param("jobno"));
            JSONObject parcel = resolveParcel(s, no);
            if ("PRED".equals(parcel.getString("state"))) throw new Q5StubServer.Refused(FAIL, "未入货，不能入库：" + no);
            JSONObject bean = new JSONObject(true);
            bean.put("scanNo", no);
            bean.put("referenceno", parcel.getString("referenceno"));
            bean.put("pcs", parcel.getJSONArray("pieces").size());
            if ("PU".equals(parcel.getString("state"))) {
                parcel.put("state", "STORED");
                bean.put("errorMsg", "");
            } else {
                bean.put("errorMsg", "已入库，不能重复入库");
            }
            return bean;
        });

        // ---- goods out: dispatch batches ----
        s.on("GET", "/ops/dabill/list", call -> {
            String state = call.param("dabillState");
            String stat = call.param("dabillStatId");
            JSONArray list = new JSONArray();
            for (Object o : s.table("dabills")) {
                JSONObject d = (JSONObject) o;
                if (state != null && !state.equals(d.getString("dabillState"))) continue;
                if (stat != null && !stat.equals(d.getString("dabillStatId"))) continue;
                list.add(d);
            }
            JSONObject resp = new JSONObject(true);
            resp.put("list", list);
            JSONArray replaces = new JSONArray();
            replaces.add(replace("deliveryAgentIds", s.table("whAgents")));
            replaces.add(replace("deliveryChannelIds", s.table("whChannels")));
            resp.put("replaces", replaces);
            return resp;
        });
        s.on("POST", "/ops/dabill/da", call -> {
            JSONObject b = call.body;
            JSONObject dabill = s.find("dabills", "id", b.getInteger("dabillId"));
            if (dabill == null) throw new Q5StubServer.Refused(FAIL, "批次不存在");
            if (!"TODA".equals(dabill.getString("dabillState"))) throw new Q5StubServer.Refused(FAIL, "批次已出货：" + dabill.getString("dabillNo"));
            String scanNo = trim(b.getString("scanNo"));
            String noType = b.getString("noType");
            JSONArray parcels = new JSONArray();
            if ("DABAG".equals(noType) || "DA_BOARD".equals(noType)) {
                boolean bag = "DABAG".equals(noType);
                checkRule(s, scanNo, bag ? "DABAG_NO" : "DABOARD_NO");
                JSONObject holder = bag ? s.find("dabags", "dabagNo", scanNo) : s.find("daboards", "daboardNo", scanNo);
                if (holder == null) throw new Q5StubServer.Refused(FAIL, (bag ? "袋号不存在：" : "板号不存在：") + scanNo);
                if (!"CLOSED".equals(holder.getString(bag ? "dabagState" : "daboardState"))) throw new Q5StubServer.Refused(FAIL, (bag ? "袋未关闭：" : "板未关闭：") + scanNo);
                for (Object o : s.table("parcels")) {
                    JSONObject p = (JSONObject) o;
                    if (holder.getLongValue("id") == p.getLongValue(bag ? "dabagId" : "daboardId")) parcels.add(p);
                }
                if (parcels.isEmpty()) throw new Q5StubServer.Refused(FAIL, "没有货物：" + scanNo);
            } else {
                boolean child = "CHILD".equals(noType);
                checkRule(s, scanNo, child ? "CHILD_NO" : "ORDER_NO");
                JSONObject p = child ? parcelOfPiece(s, scanNo) : s.find("parcels", "jobno", scanNo);
                if (p == null) throw new Q5StubServer.Refused(FAIL, "单号不存在：" + scanNo);
                if (b.getBooleanValue("isValidRefno") && !trim(b.getString("refno")).equals(p.getString("refno"))) {
                    throw new Q5StubServer.Refused(FAIL, "转单号不符：" + b.getString("refno"));
                }
                parcels.add(p);
            }
            int pcs = 0;
            for (Object o : parcels) {
                JSONObject p = (JSONObject) o;
                if (!"STORED".equals(p.getString("state"))) throw new Q5StubServer.Refused(FAIL, "未入库，不能出货：" + p.getString("jobno"));
                if (p.get("dabillId") != null) throw new Q5StubServer.Refused(FAIL, "已出货扫描，不能重复扫描：" + p.getString("jobno"));
                if (!("," + dabill.getString("deliveryAgentIds") + ",").contains("," + p.getString("deliveryAgentId") + ",")) {
                    throw new Q5StubServer.Refused(FAIL, "代理不符，不能装入批次 " + dabill.getString("dabillNo"));
                }
                pcs += p.getJSONArray("pieces").size();
            }
            for (Object o : parcels) ((JSONObject) o).put("dabillId", dabill.getIntValue("id"));
            JSONObject first = (JSONObject) parcels.get(0);
            JSONObject bean = goodsBean(first, scanNo, pcs);
            bean.put("actual", first.getDoubleValue("actual"));
            return bean;
        });
        s.on("PUT", "/ops/dabill/{id}/send", call -> {
            JSONObject dabill = s.find("dabills", "id", call.param("id"));
            if (dabill == null) throw new Q5StubServer.Refused(FAIL, "批次不存在");
            if (!"TODA".equals(dabill.getString("dabillState"))) throw new Q5StubServer.Refused(FAIL, "批次已出货：" + dabill.getString("dabillNo"));
            int count = 0;
            for (Object o : s.table("parcels")) {
                JSONObject p = (JSONObject) o;
                if (dabill.getIntValue("id") == p.getIntValue("dabillId") && p.get("dabillId") != null) {
                    p.put("state", "DA");
                    count++;
                }
            }
            if (count == 0) throw new Q5StubServer.Refused(FAIL, "批次没有货物，不能出货");
            dabill.put("dabillState", "SENT");
            return "";
        });

        // ---- boards (pallets) ----
        s.on("POST", "/ops/daboard/list", call -> {
            String state = call.param("daboardState");
            String stat = call.param("daboardStatId");
            JSONArray list = new JSONArray();
            for (Object o : s.table("daboards")) {
                JSONObject d = (JSONObject) o;
                if (state != null && !state.equals(d.getString("daboardState"))) continue;
                if (stat != null && !stat.equals(d.getString("daboardStatId"))) continue;
                list.add(d);
            }
            JSONObject resp = new JSONObject(true);
            resp.put("list", list);
            JSONArray replaces = new JSONArray();
            replaces.add(replace("boardRuleId", s.table("boardRules")));
            replaces.add(replace("deliveryAgentId", s.table("whAgents")));
            replaces.add(replace("channelIds", s.table("whChannels")));
            replaces.add(replace("destIds", s.table("whDests")));
            replaces.add(replace("productIds", s.table("whProducts")));
            resp.put("replaces", replaces);
            return resp;
        });
        s.on("POST", "/ops/daboard/bu", call -> {
            JSONObject b = call.body;
            JSONObject board = s.find("daboards", "id", b.getLong("daboardId"));
            if (board == null) throw new Q5StubServer.Refused(FAIL, "板不存在");
            if (!"CREATED".equals(board.getString("daboardState"))) throw new Q5StubServer.Refused(FAIL, "板已关闭：" + board.getString("daboardNo"));
            String scanNo = trim(b.getString("scanNo"));
            boolean child = "CHILD".equals(b.getString("noType"));
            checkRule(s, scanNo, child ? "CHILD_NO" : "ORDER_NO");
            JSONObject p = child ? parcelOfPiece(s, scanNo) : s.find("parcels", "jobno", scanNo);
            if (p == null) throw new Q5StubServer.Refused(FAIL, "单号不存在：" + scanNo);
            if (b.getBooleanValue("isValidRefno") && !trim(b.getString("refno")).equals(p.getString("refno"))) {
                throw new Q5StubServer.Refused(FAIL, "转单号不符：" + b.getString("refno"));
            }
            if (!"STORED".equals(p.getString("state"))) throw new Q5StubServer.Refused(FAIL, "未入库，不能打板：" + scanNo);
            if (p.get("daboardId") != null || p.get("dabagId") != null) throw new Q5StubServer.Refused(FAIL, "已打板或装袋，不能重复扫描：" + scanNo);
            if (board.getLongValue("deliveryAgentId") != p.getLongValue("deliveryAgentId")
                    || !("," + board.getString("destIds") + ",").contains("," + p.getString("destId") + ",")) {
                throw new Q5StubServer.Refused(FAIL, "不符合打板规则：" + scanNo);
            }
            double weight = board.getDoubleValue("totalActual") + p.getDoubleValue("actual");
            if (weight > board.getDoubleValue("boardMaxWeig")) throw new Q5StubServer.Refused(FAIL, "超过板最大重量：" + board.getString("boardMaxWeig"));
            p.put("daboardId", board.getLongValue("id"));
            board.put("totalActual", weight);
            board.put("totalCou", board.getIntValue("totalCou") + 1);
            board.put("totalPcs", board.getIntValue("totalPcs") + p.getJSONArray("pieces").size());
            JSONObject bean = goodsBean(p, scanNo, p.getJSONArray("pieces").size());
            bean.put("actual", p.getDoubleValue("actual"));
            return bean;
        });
        s.on("PUT", "/ops/daboard/{id}/close", call -> {
            JSONObject board = s.find("daboards", "id", call.param("id"));
            if (board == null) throw new Q5StubServer.Refused(FAIL, "板不存在");
            if (!"CREATED".equals(board.getString("daboardState"))) throw new Q5StubServer.Refused(FAIL, "板已关闭：" + board.getString("daboardNo"));
            if (board.getIntValue("totalCou") == 0) throw new Q5StubServer.Refused(FAIL, "空板不能关闭");
            board.put("daboardState", "CLOSED");
            return "";
        });

        // ---- bags ----
        s.on("GET", "/ops/dabag/by/no", call -> {
            String no = trim(call.param("scanNo"));
            checkRule(s, no, "DABAG_NO");
            JSONObject bag = s.find("dabags", "dabagNo", no);
            return bag == null ? "" : JSON.toJSONString(bag);
        });
        s.on("GET", "/ops/pkage/{id}", call -> {
            JSONObject pkg = s.find("packages", "id", call.param("id"));
            if (pkg == null) throw new Q5StubServer.Refused(FAIL, "集包不存在");
            return JSON.toJSONString(pkg);
        });
        s.on("GET", "/tsk/bill/template/company/calltable", call -> s.table("bagTemplates"));
        s.on("GET", "/ops/dabag/{id}/sortingRule", call -> {
            JSONObject bag = bag(s, call.param("id"));
            JSONObject rule = s.find("sortingRules", "id", bag.getString("sortingRuleId"));
            if (rule == null) throw new Q5StubServer.Refused(FAIL, "分拣规则不存在");
            JSONObject detail = new JSONObject(true);
            detail.putAll(bag);
            detail.put("sortingRuleName", rule.getString("sortingRuleName"));
            detail.put("sortingPort", rule.getString("sortingPort"));
            JSONObject map = new JSONObject(true);
            for (String k : new String[]{"agent", "signer", "destination", "product", "vip"}) map.put(k, rule.getString(k));
            detail.put("ruleObjectMap", map);
            return JSON.toJSONString(detail);
        });
        s.on("GET", "/ops/dabag/scan/{id}/list", call -> {
            JSONObject bag = bag(s, call.param("id"));
            JSONArray list = new JSONArray();
            for (Object o : s.table("parcels")) {
                JSONObject p = (JSONObject) o;
                if (p.get("dabagId") != null && bag.getLongValue("id") == p.getLongValue("dabagId")) list.add(bagScan(p));
            }
            return list;
        });
        s.on("POST", "/ops/no/rule/valid/rule", call -> {
            String no = trim(call.body.getString("inputNumber")).toUpperCase();
            if (!matchesRule(s, no, "ORDER_NO") && !matchesRule(s, no, "CHILD_NO")) throw new Q5StubServer.Refused(FAIL, "单号不符合规则：" + no);
            JSONObject p = resolveParcel(s, no);
            return p.getString("jobno");
        });
        s.on("POST", "/ops/dabag/scan", call -> {
            JSONObject b = call.body;
            JSONObject bag = bag(s, b.getString("daBagId"));
            if (!"CREATED".equals(bag.getString("dabagState"))) throw new Q5StubServer.Refused(FAIL, "袋已关闭：" + bag.getString("dabagNo"));
            String no = trim(b.getString("scanNo"));
            checkRule(s, no, "ORDER_NO");
            JSONObject p = s.find("parcels", "jobno", no);
            if (p == null) throw new Q5StubServer.Refused(FAIL, "单号不存在：" + no);
            if ("Y".equals(b.getString("isValidateRefno")) && !trim(b.getString("refno")).equals(p.getString("refno"))) {
                throw new Q5StubServer.Refused(FAIL, "转单号不符：" + b.getString("refno"));
            }
            if (!"STORED".equals(p.getString("state"))) throw new Q5StubServer.Refused(FAIL, "未入库，不能装袋：" + no);
            if (p.get("dabagId") != null || p.get("daboardId") != null) throw new Q5StubServer.Refused(FAIL, "已装袋或打板，不能重复扫描：" + no);
            JSONObject rule = s.find("sortingRules", "id", bag.getString("sortingRuleId"));
            if (rule != null && (rule.getLongValue("deliveryAgentId") != p.getLongValue("deliveryAgentId")
                    || rule.getLongValue("destId") != p.getLongValue("destId"))) {
                throw new Q5StubServer.Refused(FAIL, "不符合分拣规则 " + rule.getString("sortingRuleName") + "：" + no);
            }
            double total = bag.getDoubleValue("totalActual") + p.getDoubleValue("actual");
            if (total > bag.getDoubleValue("dabagMaxActual")) throw new Q5StubServer.Refused(FAIL, "超过袋最大重量：" + bag.getString("dabagMaxActual"));
            p.put("dabagId", bag.getLongValue("id"));
            bag.put("totalActual", total);
            bag.put("totalCou", bag.getIntValue("totalCou") + 1);
            bag.put("totalPcs", bag.getIntValue("totalPcs") + p.getJSONArray("pieces").size());
            JSONObject detail = new JSONObject(true);
            detail.putAll(bag);
            detail.put("order", bagScan(p));
            return JSON.toJSONString(detail);
        });
        s.on("PUT", "/ops/dabag/{id}/close", call -> {
            JSONObject bag = bag(s, call.param("id"));
            if (!"CREATED".equals(bag.getString("dabagState"))) throw new Q5StubServer.Refused(FAIL, "袋已关闭：" + bag.getString("dabagNo"));
            if (bag.getIntValue("totalCou") == 0) throw new Q5StubServer.Refused(FAIL, "空袋不能关闭");
            bag.put("dabagState", "CLOSED");
            return "";
        });
        s.on("POST", "/ops/dabag/list/print", call -> {
            JSONObject template = s.find("bagTemplates", "id", call.body.getString("currentSelectTemplateId"));
            if (template == null) throw new Q5StubServer.Refused(FAIL, "打印模板不存在");
            JSONObject tpls = new JSONObject(true);
            JSONArray items = new JSONArray();
            for (Object id : call.body.getJSONArray("dabagIds")) {
                JSONObject bag = bag(s, String.valueOf(id));
                if (!"CLOSED".equals(bag.getString("dabagState"))) throw new Q5StubServer.Refused(FAIL, "袋未关闭：" + bag.getString("dabagNo"));
                JSONObject rule = s.find("sortingRules", "id", bag.getString("sortingRuleId"));
                JSONObject label = new JSONObject(true);
                for (String k : new String[]{"dabagNo", "totalCou", "totalPcs", "totalActual"}) label.put(k, bag.get(k));
                label.put("sortingPort", rule == null ? "" : rule.getString("sortingPort"));
                JSONObject tpl = new JSONObject(true);
                tpl.put("bill", call.body.getString("printType"));
                tpl.put("widthMm", template.getIntValue("widthMm"));
                tpl.put("heightMm", template.getIntValue("heightMm"));
                tpls.put(bag.getString("id"), tpl.toJSONString());
                JSONObject item = new JSONObject(true);
                item.put("id", bag.getLongValue("id"));
                item.put("label", label.toJSONString());
                items.add(item);
            }
            for (Object item : items) ((JSONObject) item).put("value", tpls.toJSONString());
            JSONObject list = new JSONObject(true);
            list.put("items", items);
            JSONObject r = new JSONObject(true);
            r.put("PRINT_LABEL", list);
            return r;
        });
    }

    private static String trim(String v) {
        return v == null ? "" : v.trim();
    }

    private static boolean matchesRule(Q5StubServer s, String no, String noType) {
        JSONObject rule = s.find("noRules", "noType", noType);
        return rule != null && no.matches(rule.getString("pattern"));
    }

    /** Refuses a number that breaks the store's rule for its kind. */
    private static void checkRule(Q5StubServer s, String no, String noType) {
        if (no.isEmpty()) throw new Q5StubServer.Refused(FAIL, "请输入单号");
        if (!matchesRule(s, no, noType)) {
            JSONObject rule = s.find("noRules", "noType", noType);
            throw new Q5StubServer.Refused(FAIL, (rule == null ? "单号" : rule.getString("name")) + "格式不正确：" + no);
        }
    }

    private static JSONObject parcelOfPiece(Q5StubServer s, String pieceNo) {
        for (Object o : s.table("parcels")) {
            for (Object p : ((JSONObject) o).getJSONArray("pieces")) {
                if (pieceNo.equals(((JSONObject) p).getString("no"))) return (JSONObject) o;
            }
        }
        return null;
    }

    /** The parcel of a waybill or piece number; refuses unknown or malformed numbers. */
    private static JSONObject resolveParcel(Q5StubServer s, String no) {
        boolean child = matchesRule(s, no, "CHILD_NO");
        if (!child) checkRule(s, no, "ORDER_NO");
        JSONObject p = child ? parcelOfPiece(s, no) : s.find("parcels", "jobno", no);
        if (p == null) throw new Q5StubServer.Refused(FAIL, "单号不存在：" + no);
        return p;
    }

    private static JSONObject bag(Q5StubServer s, String id) {
        JSONObject bag = s.find("dabags", "id", id);
        if (bag == null) throw new Q5StubServer.Refused(FAIL, "袋不存在");
        return bag;
    }

    private static JSONObject goodsBean(JSONObject parcel, String scanNo, int pcs) {
        JSONObject bean = new JSONObject(true);
        bean.put("scanNo", scanNo);
        bean.put("referenceNo", parcel.getString("referenceno"));
        bean.put("refno", parcel.getString("refno"));
        bean.put("pcs", pcs);
        bean.put("exceptionMsg", "");
        return bean;
    }

    private static JSONObject bagScan(JSONObject parcel) {
        JSONObject scan = new JSONObject(true);
        scan.put("scanNo", parcel.getString("jobno"));
        scan.put("referenceno", parcel.getString("referenceno"));
        scan.put("refno", parcel.getString("refno"));
        scan.put("remark", "");
        return scan;
    }

    /** A BnReplacesBean: the id → name map of a small table for one field of the list. */
    private static JSONObject replace(String field, JSONArray table) {
        JSONObject map = new JSONObject(true);
        for (Object o : table) map.put(((JSONObject) o).getString("id"), ((JSONObject) o).getString("name"));
        JSONObject r = new JSONObject(true);
        r.put("sourceField", field);
        r.put("newField", field);
        r.put("dataMap", map);
        return r;
    }
}
