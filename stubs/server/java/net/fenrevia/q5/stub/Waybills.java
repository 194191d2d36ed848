package net.fenrevia.q5.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in Q5 server, quick orders (waybills): the product's template check, creating an order (it is stored in the
 * "orders" table and gets the next id and its job number) and changing one.
 */
class Waybills {

    static void register(Q5StubServer s) {
        s.on("GET", "/cfg/check/template/object/type/PRODUCT/id/{id}", call -> {
            JSONObject p = s.find("products", "id", call.param("id"));
            if (p == null) throw new Q5StubServer.Refused("300404", "产品不存在");
            JSONObject r = (JSONObject) p.clone();
            r.put("CHECK_ORD_ORDER", new JSONArray());
            return r;
        });
        s.on("POST", "/ord/order/quick/order", call -> {
            JSONObject o = new JSONObject(true);
            int id = 1;
            for (Object row : s.table("orders")) id = Math.max(id, ((JSONObject) row).getIntValue("id") + 1);
            o.put("id", id);
            o.put("jobno", String.format("Q5SZ%07d", id));
            o.put("orderState", "TOPU");
            o.put("orderDatetime", System.currentTimeMillis());
            o.put("fees", new JSONArray());
            o.put("pods", new JSONArray());
            o.put("files", new JSONArray());
            fill(s, o, call.body);
            s.table("orders").add(o);
            JSONObject r = new JSONObject(true);
            r.put("orderId", id);
            r.put("jobno", o.get("jobno"));
            return r;
        });
        s.on("PUT", "/ord/order/modify/quick/order", call -> {
            JSONObject o = Orders.order(s, call.body.getString("orderId"));
            fill(s, o, call.body);
            return "修改成功";
        });
    }

    /** Copies the form into the order after checking its required fields. */
    static void fill(Q5StubServer s, JSONObject o, JSONObject body) {
        JSONObject order = body.getJSONObject("order");
        if (order == null || s.find("products", "id", order.get("productId")) == null) throw new Q5StubServer.Refused("300400", "请选择产品");
        if (order.getIntValue("predPcs") < 1) throw new Q5StubServer.Refused("300400", "件数必须大于0");
        for (String k : new String[]{"productId", "destId", "membershipId", "pkbillId", "predPcs", "predWeig", "predActual", "referenceno", "orderRemark"}) {
            if (order.containsKey(k)) o.put(k, order.get(k));
        }
        JSONObject sd = body.getJSONObject("sdre");
        if (sd != null) for (String k : sd.keySet()) o.put(k, sd.get(k));
        JSONArray pieces = body.getJSONArray("appPieces");
        o.put("pieces", pieces != null ? pieces : new JSONArray());
    }
}
