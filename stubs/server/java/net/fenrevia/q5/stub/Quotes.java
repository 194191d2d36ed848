/* Stand-in Q5 server: product price and cost queries, priced by Rates from stubs/server/q5-rates.json. */
package net.fenrevia.q5.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class Quotes {

    static void register(Q5StubServer s) {
        // POST /prd/quote/v2/product -> [BnProductQueryResp]: each product serving the request at its sale price
        s.on("POST", "/prd/quote/v2/product", call -> Rates.quoteAll("products", call.body, false));
        // POST /prd/quote/v2/saleCost -> [BnProductQueryResp]: each product serving the request at its channel's cost
        s.on("POST", "/prd/quote/v2/saleCost", call -> Rates.quoteAll("products", call.body, true));

        // GET /prd/productLarge/guest/0/noisolate/details -> BnDestFBA: destinations (hot ones marked) and FBA warehouses
        s.on("GET", "/prd/productLarge/guest/0/noisolate/details", call -> {
            JSONArray dests = new JSONArray();
            for (Object o : Rates.table("destinations")) {
                JSONObject d = (JSONObject) o;
                JSONObject hot = Rates.row("hotDests", "destId", d.get("id"));
                dests.add(new JSONObject(true).fluentPut("id", d.get("id")).fluentPut("destCode", d.get("destCode"))
                        .fluentPut("destName", d.get("destName")).fluentPut("hotDestId", hot == null ? 0 : hot.get("hotDestId")));
            }
            JSONArray fbas = new JSONArray();
            for (Object o : Rates.table("fbaWarehouses")) {
                JSONObject w = (JSONObject) o;
                JSONObject d = Rates.dest(w.get("destId"), null);
                fbas.add(new JSONObject(true).fluentPut("id", w.get("id")).fluentPut("whCode", w.get("whCode")).fluentPut("whName", w.get("whName"))
                        .fluentPut("destId", w.get("destId")).fluentPut("destCode", d.get("destCode")).fluentPut("destName", d.get("destName")));
            }
            return new JSONObject(true).fluentPut("destEsDTOS", dests).fluentPut("fbaWhEsDTOS", fbas);
        });

        // GET /prd/productLarge/guest/limit -> [BnProductType]
        s.on("GET", "/prd/productLarge/guest/limit", call -> Rates.table("productLarges"));

        // GET /prd/product/guest/{companyId}/{productId}/remark -> [BnProDetailRemarkResp]
        s.on("GET", "/prd/product/guest/{companyId}/{productId}/remark", call -> {
            JSONObject p = Rates.row("products", "id", call.param("productId"));
            if (p == null) throw new Q5StubServer.Refused(Q5StubServer.CODE_FAIL, "产品不存在");
            return p.getJSONArray("remarks");
        });

        // GET /org/stat/calltable -> [BnTransCang]: the company's stations (transit warehouses)
        s.on("GET", "/org/stat/calltable", call -> {
            JSONArray out = new JSONArray();
            for (Object o : s.table("stations")) {
                JSONObject st = (JSONObject) o;
                out.add(new JSONObject(true).fluentPut("companyId", call.user.get("companyId")).fluentPut("id", st.get("id"))
                        .fluentPut("statCode", st.get("code")).fluentPut("statName", st.get("name")).fluentPut("isusing", "Y"));
            }
            return out;
        });

        // GET /cfg/system/param/company/codes?codes=A,B -> {code: value}: the default sort type of the quotes
        s.on("GET", "/cfg/system/param/company/codes", call -> {
            JSONObject out = new JSONObject(true);
            for (String code : call.param("codes").split(",")) if ("PARAM_PRD_PRODUCT_002".equals(code)) out.put(code, "EXPRESS");
            return out;
        });

        // GET /org/emp/author/calltable -> [BnDiaoyongResp]: the company's sales users
        s.on("GET", "/org/emp/author/calltable", call -> {
            JSONArray out = new JSONArray();
            String q = call.param("queryVal");
            for (Object o : s.table("users")) {
                JSONObject u = (JSONObject) o;
                if (u.getIntValue("companyId") != call.user.getIntValue("companyId")) continue;
                if (q != null && !q.isEmpty() && !u.getString("userName").contains(q)) continue;
                out.add(new JSONObject(true).fluentPut("id", u.get("id")).fluentPut("userId", u.get("id")).fluentPut("userName", u.get("userName")));
            }
            return out;
        });
    }
}
