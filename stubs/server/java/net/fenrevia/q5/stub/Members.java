/*
 * Stand-in Q5 server (see Q5StubServer): members (会员) of the caller's company with their groups, log-in users,
 * currency accounts and balances, account transactions, order arrears and AR bills, the member-side roles, the
 * company's subdomain, and the duplicate-member check. Its tables come from stubs/server/q5-members.json into the
 * store (its simple tables are added to the store's simpleTables); balances and arrears are summed from the store.
 */
package net.fenrevia.q5.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class Members {

    static void register(Q5StubServer s) {
        try {
            File f = new File(System.getProperty("q5.stub.members", "stubs/server/q5-members.json"));
            JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            for (String key : seed.keySet()) {
                if ("simpleTables".equals(key)) s.table("simpleTables").addAll(seed.getJSONArray(key));
                else s.store.put(key, seed.get(key));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }

        // GET /prd/msgroup/calltable -> [BnDiaoyongResp]: the company's member groups
        s.on("GET", "/prd/msgroup/calltable", call -> {
            JSONArray out = new JSONArray();
            for (Object o : s.table("msgroups")) {
                JSONObject g = (JSONObject) o;
                if (g.getIntValue("companyId") != call.user.getIntValue("companyId")) continue;
                JSONObject r = new JSONObject(true);
                r.put("id", g.getIntValue("id"));
                r.put("msgroupName", g.getString("msgroupName"));
                r.put("userId", g.getIntValue("userId"));
                JSONObject leader = s.find("users", "id", g.get("userId"));
                r.put("userName", leader == null ? "" : leader.getString("userName"));
                out.add(r);
            }
            return out;
        });

        // GET /bms/membership/balance/v2/list?keyword&pageNum&pageSize[&msgroupId] -> BnVipManTotal (local-currency balances)
        s.on("GET", "/bms/membership/balance/v2/list", call -> {
            String keyword = call.param("keyword") == null ? "" : call.param("keyword").trim();
            String group = call.param("msgroupId");
            String cur = standardCur(s, call);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : members(s, call)) {
                if (!keyword.isEmpty() && !(m.getString("membershipName").contains(keyword)
                        || m.getString("membershipAccount").contains(keyword) || m.getString("membershipTel").contains(keyword))) continue;
                if (group != null && !group.isEmpty() && !group.equals(m.getString("msgroupId"))) continue;
                JSONObject r = new JSONObject(true);
                for (String key : new String[]{"membershipAccount", "membershipName", "membershipTel", "salesUserId",
                        "exclusiveCustomerServiceUserId", "msgroupId", "membershipTypeId", "saleStatId", "membershipState",
                        "registerDateTime", "isIntercept", "isConfig"}) r.put(key, m.get(key));
                r.put("membershipId", m.getLongValue("id"));
                JSONObject g = s.find("msgroups", "id", m.get("msgroupId"));
                r.put("msgroupName", g == null ? "" : g.getString("msgroupName"));
                BigDecimal balance = balance(s, m.getLongValue("id"), cur);
                BigDecimal ared = arrears(s, m.getLongValue("id"), cur, "BILLINGED");
                BigDecimal toar = arrears(s, m.getLongValue("id"), cur, "TOBILLING", "TOAUDIT");
                r.put("balance", balance);
                r.put("aredArrears", ared);
                r.put("toarArrears", toar);
                r.put("usableBalance", balance.subtract(ared));
                r.put("estimatedBalance", balance.subtract(ared).subtract(toar));
                r.put("daTotalDebt", ared.add(toar));
                r.put("isDebt", balance.subtract(ared).subtract(toar).signum() < 0 ? "Y" : "N");
                r.put("lastDeliDatetime", deliTime(s, m.getLongValue("id"), false));
                rows.add(r);
            }
            return page(rows, call);
        });

        // GET /mms/member/details/{id} -> BnVipManagerDetail
        s.on("GET", "/mms/member/details/{id}", call -> {
            JSONObject m = member(s, call, call.param("id"));
            JSONObject r = new JSONObject(true);
            for (String key : new String[]{"membershipAccount", "membershipName", "membershipTel", "membershipMail", "membershipState",
                    "membershipTypeId", "membershipTypeName", "membershipSource", "msgroupId", "saleStatId", "saleStatName",
                    "salesUserId", "exclusiveCustomerServiceUserId", "shareMemberShipName", "state", "city", "county",
                    "permanentAddr", "remark", "companyId", "createDatetime"}) r.put(key, m.get(key));
            r.put("id", m.getIntValue("id"));
            JSONObject g = s.find("msgroups", "id", m.get("msgroupId"));
            r.put("msgroupName", g == null ? "" : g.getString("msgroupName"));
            JSONObject sales = s.find("users", "id", m.get("salesUserId"));
            r.put("salesUserName", sales == null ? "" : sales.getString("userName"));
            JSONObject service = s.find("users", "id", m.get("exclusiveCustomerServiceUserId"));
            r.put("customServiceUserName", service == null ? "" : service.getString("userName"));
            JSONObject last = new JSONObject(true);
            JSONObject user = memberUser(s, m.getLongValue("id"));
            last.put("firstLoginDatetime", user == null ? 0L : user.getLongValue("firstLoginDatetime"));
            last.put("lastLoginDatetime", user == null ? 0L : user.getLongValue("lastLoginDatetime"));
            last.put("firstDeliDatetime", deliTime(s, m.getLongValue("id"), true));
            last.put("lastDeliDatetime", deliTime(s, m.getLongValue("id"), false));
            r.put("membershipLastState", last);
            return r;
        });

        // GET /usr/user/main/{membershipId}/info -> the member's main user (BnVipManagerDetail), "" when it has none
        s.on("GET", "/usr/user/main/{membershipId}/info", call -> {
            JSONObject m = member(s, call, call.param("membershipId"));
            JSONObject u = memberUser(s, m.getLongValue("id"));
            if (u == null) return "";
            JSONObject r = new JSONObject(true);
            for (String key : new String[]{"userId", "loginAccount", "loginPhone", "loginEmail"}) r.put(key, u.get(key));
            return r;
        });

        // GET /usr/user/membership/{membershipId}/info -> the member's log-in user (userId), "" when it has none
        s.on("GET", "/usr/user/membership/{membershipId}/info", call -> {
            JSONObject m = member(s, call, call.param("membershipId"));
            JSONObject u = memberUser(s, m.getLongValue("id"));
            if (u == null) return "";
            JSONObject r = new JSONObject(true);
            r.put("userId", u.getLongValue("userId"));
            r.put("membershipAccount", m.getString("membershipAccount"));
            r.put("loginAccount", u.getString("loginAccount"));
            return r;
        });

        // GET /org/subdomain/{companyId}/company -> {domain}; company 0 (none saved on the device) is the caller's
        s.on("GET", "/org/subdomain/{companyId}/company", call -> {
            int companyId = Integer.parseInt(call.param("companyId"));
            if (companyId == 0) companyId = call.user.getIntValue("companyId");
            if (companyId != call.user.getIntValue("companyId")) throw new Q5StubServer.Refused("403", "无权查看该企业");
            JSONObject sub = s.find("subdomains", "companyId", companyId);
            if (sub == null) throw new Q5StubServer.Refused("200404", "企业未配置子域名");
            JSONObject r = new JSONObject(true);
            r.put("companyId", companyId);
            r.put("domain", sub.getString("domain"));
            return r;
        });

        // GET /org/role/list?systemLevel=C -> BnVipManAccTotal {list: roles of that level, isadmin}
        s.on("GET", "/org/role/list", call -> {
            String level = call.param("systemLevel");
            List<JSONObject> rows = new ArrayList<>();
            for (Object o : s.table("memberRoles")) {
                JSONObject role = (JSONObject) o;
                if (role.getIntValue("companyId") != call.user.getIntValue("companyId")) continue;
                if (level != null && !level.equals(role.getString("systemLevel"))) continue;
                rows.add(role);
            }
            JSONObject r = new JSONObject(true);
            r.put("hasNextPage", false);
            r.put("list", rows);
            return r;
        });

        // POST /mms/member/user/membership {loginAccount, loginPhone, loginEmail, membershipId, ...} -> opens the member's log-in
        s.on("POST", "/mms/member/user/membership", call -> {
            JSONObject m = member(s, call, call.body.getString("membershipId"));
            if ("DEACTIVATE".equals(m.getString("membershipState"))) throw new Q5StubServer.Refused("200301", "会员已停用，不能开通登录");
            if (memberUser(s, m.getLongValue("id")) != null) throw new Q5StubServer.Refused("200302", "该会员已开通登录");
            String account = call.body.getString("loginAccount");
            if (account == null || account.trim().isEmpty()) throw new Q5StubServer.Refused("200303", "登录账号不能为空");
            if (s.find("memberUsers", "loginAccount", account) != null) throw new Q5StubServer.Refused("200304", "登录账号已存在");
            long userId = 9000;
            for (Object o : s.table("memberUsers")) userId = Math.max(userId, ((JSONObject) o).getLongValue("userId"));
            JSONObject u = new JSONObject(true);
            u.put("userId", userId + 1);
            u.put("membershipId", m.getLongValue("id"));
            u.put("loginAccount", account);
            u.put("loginPhone", call.body.getString("loginPhone"));
            u.put("loginEmail", call.body.getString("loginEmail"));
            u.put("password", "123456");
            u.put("firstLoginDatetime", 0L);
            u.put("lastLoginDatetime", 0L);
            s.table("memberUsers").add(u);
            return account;
        });

        // PUT /mms/member/reset/pwd {userId, loginAccount, membershipId, ...} -> the new password
        s.on("PUT", "/mms/member/reset/pwd", call -> {
            JSONObject m = member(s, call, call.body.getString("membershipId"));
            JSONObject u = s.find("memberUsers", "userId", call.body.get("userId"));
            if (u == null || u.getLongValue("membershipId") != m.getLongValue("id")) throw new Q5StubServer.Refused("200305", "该会员没有此登录用户");
            String chars = "abcdefghjkmnpqrstuvwxyz23456789";
            Random random = new Random();
            StringBuilder pwd = new StringBuilder();
            for (int i = 0; i < 8; i++) pwd.append(chars.charAt(random.nextInt(chars.length())));
            u.put("password", pwd.toString());
            return pwd.toString();
        });

        // POST /bms/membership/ar/membership/{id}/list {pageNum, pageSize} -> BnVipManAccTotal of the member's AR bills
        s.on("POST", "/bms/membership/ar/membership/{id}/list", call -> {
            long id = ownId(s, call, call.param("id"));
            List<JSONObject> rows = new ArrayList<>();
            for (Object o : s.table("arBills")) {
                JSONObject b = (JSONObject) o;
                if (b.getLongValue("membershipId") != id) continue;
                BigDecimal charge = BigDecimal.ZERO;
                BigDecimal weight = BigDecimal.ZERO;
                int orders = 0;
                int pcs = 0;
                for (Object a : s.table("arrears")) {
                    JSONObject ar = (JSONObject) a;
                    if (ar.getIntValue("arBillId") != b.getIntValue("id")) continue;
                    charge = charge.add(ar.getBigDecimal("charge"));
                    weight = weight.add(ar.getBigDecimal("weight"));
                    pcs += ar.getIntValue("pcs");
                    orders++;
                }
                BigDecimal off = b.getBigDecimal("writeoffCharge");
                JSONObject r = new JSONObject(true);
                r.put("membershipArNo", b.getString("membershipArNo"));
                r.put("membershipArDate", b.getLongValue("membershipArDate"));
                r.put("arCur", b.getString("arCur"));
                r.put("arCharge", charge.toPlainString());
                r.put("writeoffCharge", off.toPlainString());
                r.put("writeoffState", off.signum() == 0 ? "TOWRITEOFF" : off.compareTo(charge) >= 0 ? "WIRTEOFFED" : "PART_WRITEOFF");
                r.put("totalCou", String.valueOf(orders));
                r.put("totalPc", String.valueOf(orders));
                r.put("totalPcs", String.valueOf(pcs));
                r.put("totalWeig", weight.toPlainString());
                rows.add(r);
            }
            rows.sort(Comparator.comparingLong((JSONObject r) -> r.getLongValue("membershipArDate")).reversed());
            return page(rows, call);
        });

        // GET /bms/orderArDtl/arrears/{id}/list?chargeCur&pageNum&pageSize&arrearState(s) -> BnVipManAccTotal of order arrears
        s.on("GET", "/bms/orderArDtl/arrears/{id}/list", call -> {
            long id = ownId(s, call, call.param("id"));
            String cur = call.param("chargeCur");
            List<String> states = Arrays.asList(String.valueOf(call.param("arrearState")).split(","));
            List<JSONObject> rows = new ArrayList<>();
            for (Object o : s.table("arrears")) {
                JSONObject ar = (JSONObject) o;
                if (ar.getLongValue("membershipId") != id || !states.contains(ar.getString("arrearState"))) continue;
                if (cur != null && !cur.isEmpty() && !cur.equals(ar.getString("chargeCur"))) continue;
                JSONObject r = new JSONObject(true);
                for (String key : new String[]{"jobno", "chargeCur", "puDatetime", "ardedName"}) r.put(key, ar.get(key));
                r.put("charge", ar.getBigDecimal("charge").toPlainString());
                rows.add(r);
            }
            rows.sort(Comparator.comparingLong((JSONObject r) -> r.getLongValue("puDatetime")).reversed());
            return page(rows, call);
        });

        // GET /bms/account/list/MS/{id} -> [BnVipManWaitMoney]: per currency balance and arrears
        s.on("GET", "/bms/account/list/MS/{id}", call -> {
            long id = ownId(s, call, call.param("id"));
            Map<String, Boolean> curs = new LinkedHashMap<>();
            for (Object o : s.table("accounts")) {
                if (((JSONObject) o).getLongValue("membershipId") == id) curs.put(((JSONObject) o).getString("balanceCur"), true);
            }
            for (Object o : s.table("arrears")) {
                if (((JSONObject) o).getLongValue("membershipId") == id) curs.put(((JSONObject) o).getString("chargeCur"), true);
            }
            JSONArray out = new JSONArray();
            for (String cur : curs.keySet()) {
                JSONObject r = new JSONObject(true);
                r.put("balanceCur", cur);
                r.put("balance", balance(s, id, cur).toPlainString());
                r.put("aredArrears", arrears(s, id, cur, "BILLINGED").toPlainString());
                r.put("toarArrears", arrears(s, id, cur, "TOBILLING", "TOAUDIT").toPlainString());
                out.add(r);
            }
            return out;
        });

        // GET /bms/account/transaction/list?membershipId&balanceCur&pageNum&pageSize -> BnVipManAccTotal of transactions
        s.on("GET", "/bms/account/transaction/list", call -> {
            long id = ownId(s, call, call.param("membershipId"));
            String cur = call.param("balanceCur");
            List<JSONObject> txs = new ArrayList<>();
            for (Object o : s.table("accountTransactions")) {
                JSONObject t = (JSONObject) o;
                if (t.getLongValue("membershipId") == id && t.getString("balanceCur").equals(cur)) txs.add(t);
            }
            txs.sort(Comparator.comparingLong(t -> t.getLongValue("transactionDatetime")));
            // running balances end at the account's balance
            BigDecimal running = balance(s, id, cur);
            for (JSONObject t : txs) running = running.subtract(t.getBigDecimal("occurCharge"));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject t : txs) {
                JSONObject r = new JSONObject(true);
                for (String key : new String[]{"sourceNo", "transactionDatetime", "accountTransactionType", "remark"}) r.put(key, t.get(key));
                r.put("arCur", cur);
                r.put("lastBalance", running.toPlainString());
                running = running.add(t.getBigDecimal("occurCharge"));
                r.put("occurCharge", t.getBigDecimal("occurCharge").toPlainString());
                r.put("currentBalance", running.toPlainString());
                rows.add(0, r);
            }
            return page(rows, call);
        });

        // GET /mms/member/duplicate/list?keyword -> [BnVipCf]: members whose name or phone repeats the keyword
        s.on("GET", "/mms/member/duplicate/list", call -> {
            String keyword = call.param("keyword") == null ? "" : call.param("keyword").trim();
            if (keyword.length() < 2) throw new Q5StubServer.Refused("200201", "查重关键字至少2个字");
            JSONArray out = new JSONArray();
            for (JSONObject m : members(s, call)) {
                if (!m.getString("membershipName").contains(keyword) && !m.getString("membershipTel").contains(keyword)) continue;
                JSONObject r = new JSONObject(true);
                for (String key : new String[]{"membershipName", "membershipAccount", "membershipTel"}) r.put(key, m.getString(key));
                out.add(r);
            }
            return out;
        });
    }

    /** The caller's company's members. */
    static List<JSONObject> members(Q5StubServer s, Q5StubServer.Call call) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : s.table("members")) {
            JSONObject m = (JSONObject) o;
            if (m.getIntValue("companyId") == call.user.getIntValue("companyId")) out.add(m);
        }
        return out;
    }

    /** One member of the caller's company, or a refusal. */
    private static JSONObject member(Q5StubServer s, Q5StubServer.Call call, String id) {
        JSONObject m = s.find("members", "id", id);
        if (m == null || m.getIntValue("companyId") != call.user.getIntValue("companyId")) {
            throw new Q5StubServer.Refused("200404", "会员不存在");
        }
        return m;
    }

    /** The member's id when it is one of the caller's company (its lists), else -1 (no rows). */
    private static long ownId(Q5StubServer s, Q5StubServer.Call call, String id) {
        JSONObject m = s.find("members", "id", id);
        return m == null || m.getIntValue("companyId") != call.user.getIntValue("companyId") ? -1 : m.getLongValue("id");
    }

    private static JSONObject memberUser(Q5StubServer s, long membershipId) {
        return s.find("memberUsers", "membershipId", membershipId);
    }

    private static String standardCur(Q5StubServer s, Q5StubServer.Call call) {
        JSONObject station = s.find("stations", "id", call.user.get("statId"));
        return station == null ? "CNY" : station.getString("standardCur");
    }

    private static BigDecimal balance(Q5StubServer s, long membershipId, String cur) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Object o : s.table("accounts")) {
            JSONObject a = (JSONObject) o;
            if (a.getLongValue("membershipId") == membershipId && a.getString("balanceCur").equals(cur)) sum = sum.add(a.getBigDecimal("balance"));
        }
        return sum;
    }

    private static BigDecimal arrears(Q5StubServer s, long membershipId, String cur, String... states) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Object o : s.table("arrears")) {
            JSONObject a = (JSONObject) o;
            if (a.getLongValue("membershipId") == membershipId && a.getString("chargeCur").equals(cur)
                    && Arrays.asList(states).contains(a.getString("arrearState"))) sum = sum.add(a.getBigDecimal("charge"));
        }
        return sum;
    }

    /** The first or the last pick-up time of the member's orders (0 when none). */
    private static long deliTime(Q5StubServer s, long membershipId, boolean first) {
        long t = 0;
        for (Object o : s.table("arrears")) {
            JSONObject a = (JSONObject) o;
            if (a.getLongValue("membershipId") != membershipId) continue;
            long p = a.getLongValue("puDatetime");
            if (t == 0 || (first ? p < t : p > t)) t = p;
        }
        return t;
    }

    /** One page {hasNextPage, list} of the rows by pageNum / pageSize. */
    private static JSONObject page(List<JSONObject> rows, Q5StubServer.Call call) {
        int pageNum = call.param("pageNum") == null ? 1 : Integer.parseInt(call.param("pageNum"));
        int pageSize = call.param("pageSize") == null ? 20 : Integer.parseInt(call.param("pageSize"));
        int from = Math.min(rows.size(), Math.max(0, (pageNum - 1) * pageSize));
        int to = Math.min(rows.size(), from + pageSize);
        JSONObject r = new JSONObject(true);
        r.put("hasNextPage", to < rows.size());
        r.put("list", new ArrayList<>(rows.subList(from, to)));
        return r;
    }
}
