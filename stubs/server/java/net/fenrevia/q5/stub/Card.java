/*
 * Stand-in Q5 server (see Q5StubServer): the signed-in user's business card (read and save) and the company's
 * WeChat mini-program id. Its tables come from stubs/server/q5-cards.json.
 */
package net.fenrevia.q5.stub;

import com.alibaba.fastjson.JSONObject;

class Card {

    static final String[] FIELDS = {"visitingCardName", "position", "phone", "tel", "wechat", "state", "city", "county", "addr", "remark", "headPortraitUrl"};

    static void register(Q5StubServer s) {
        Delivery.load(s, "q5.stub.cards", "stubs/server/q5-cards.json");

        // GET /usr/card/info -> BnUserCardBean; a user without a card gets one begun from the account
        s.on("GET", "/usr/card/info", call -> {
            JSONObject card = card(s, call.user);
            if (card != null) return card;
            JSONObject fresh = new JSONObject(true);
            fresh.put("companyId", call.user.get("companyId"));
            fresh.put("userId", call.user.get("id"));
            for (String key : FIELDS) fresh.put(key, "");
            fresh.put("visitingCardName", call.user.getString("userName"));
            fresh.put("phone", call.user.getString("userPhone"));
            return fresh;
        });
        // POST /usr/card BnUserCardPram -> saves the card
        s.on("POST", "/usr/card", call -> {
            JSONObject b = call.body;
            if (b.getIntValue("userId") != call.user.getIntValue("id")) throw new Q5StubServer.Refused("700101", "只能修改自己的名片");
            for (String key : new String[]{"visitingCardName", "phone"}) {
                if (b.getString(key) == null || b.getString(key).trim().isEmpty()) throw new Q5StubServer.Refused("700102", "名片信息不完整");
            }
            JSONObject card = card(s, call.user);
            if (card == null) {
                card = new JSONObject(true);
                card.put("companyId", call.user.get("companyId"));
                card.put("userId", call.user.get("id"));
                card.put("createDatetime", System.currentTimeMillis());
                card.put("createUserName", call.user.getString("userName"));
                s.table("cards").add(card);
            }
            for (String key : FIELDS) card.put(key, b.getString(key) == null ? "" : b.getString(key));
            card.put("modifyDatetime", System.currentTimeMillis());
            card.put("modifyUserName", call.user.getString("userName"));
            return "";
        });
        // GET /shp/shop/card -> BnOrgId {primitiveId}: the company's mini-program
        s.on("GET", "/shp/shop/card", call -> {
            JSONObject shop = s.find("shopCards", "companyId", call.user.get("companyId"));
            if (shop == null) throw new Q5StubServer.Refused("700103", "企业未开通小程序名片");
            JSONObject id = new JSONObject(true);
            id.put("primitiveId", shop.getString("primitiveId"));
            return id;
        });
    }

    static JSONObject card(Q5StubServer s, JSONObject user) {
        for (Object o : s.table("cards")) {
            JSONObject c = (JSONObject) o;
            if (c.getIntValue("companyId") == user.getIntValue("companyId") && c.getIntValue("userId") == user.getIntValue("id")) return c;
        }
        return null;
    }
}
