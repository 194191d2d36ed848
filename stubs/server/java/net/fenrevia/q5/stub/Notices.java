/*
 * Stand-in Q5 server (see Q5StubServer): notices. Public notices go to every employee of the company and keep
 * which employees have read them (readUserIds); sent notices go to one employee and keep their own read flag.
 * Reading a notice returns its detail and marks it read; "read all" marks them all. Tables from q5-main.json.
 */
package net.fenrevia.q5.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class Notices {

    static void register(Q5StubServer s) {
        MainScreen.load(s, System.getProperty("q5.stub.main", "stubs/server/q5-main.json"));

        // GET /msg/notice/public/emp/list {pageNum, pageSize} -> BnMsg / BnMsgHome, newest first, isread per employee
        s.on("GET", "/msg/notice/public/emp/list", call -> {
            JSONArray rows = new JSONArray();
            for (Object row : s.table("publicNotices")) {
                JSONObject n = (JSONObject) row;
                if (n.getIntValue("companyId") != call.user.getIntValue("companyId")) continue;
                JSONObject out = (JSONObject) n.clone();
                out.remove("readUserIds");
                out.remove("noticeContent");
                out.put("isread", readBy(n, call.user) ? "Y" : "N");
                out.put("sendDatetime", n.get("createDatetime"));
                rows.add(out);
            }
            rows.sort((a, b) -> Long.compare(((JSONObject) b).getLongValue("createDatetime"), ((JSONObject) a).getLongValue("createDatetime")));
            return page(rows, call);
        });
        // GET /msg/notice/send/success/emp/list -> the employee's unread sent notices
        s.on("GET", "/msg/notice/send/success/emp/list", call -> page(sent(s, call.user, "N"), call));
        // GET /msg/notice/send/read/emp/list -> the employee's read sent notices
        s.on("GET", "/msg/notice/send/read/emp/list", call -> page(sent(s, call.user, "Y"), call));
        // GET /msg/notice/send/success/{id}/read -> BnMsgDetail, the notice marked read
        s.on("GET", "/msg/notice/send/success/{id}/read", call -> {
            JSONObject n = s.find("sentNotices", "id", call.param("id"));
            if (n == null || n.getIntValue("receUserId") != call.user.getIntValue("id")) {
                throw new Q5StubServer.Refused("140001", "通知不存在");
            }
            if (!"Y".equals(n.getString("isread"))) {
                n.put("isread", "Y");
                n.put("readDatetime", System.currentTimeMillis());
            }
            JSONObject content = new JSONObject(true);
            content.put("id", n.get("id"));
            content.put("companyId", n.get("companyId"));
            content.put("createDatetime", n.get("sendDatetime"));
            content.put("createUserName", n.getString("createUserName"));
            content.put("noticeContent", n.getString("noticeContent"));
            JSONObject base = (JSONObject) n.clone();
            base.remove("noticeContent");
            JSONObject detail = new JSONObject(true);
            detail.put("noticeContent", content);
            detail.put("baseNoticeSend", base);
            return detail;
        });
        // GET /msg/notice/public/{id}/emp/read -> BnMsgDetail, the employee added to the readers
        s.on("GET", "/msg/notice/public/{id}/emp/read", call -> {
            JSONObject n = s.find("publicNotices", "id", call.param("id"));
            if (n == null || n.getIntValue("companyId") != call.user.getIntValue("companyId")) {
                throw new Q5StubServer.Refused("140002", "公告不存在");
            }
            markRead(n, call.user);
            JSONObject content = new JSONObject(true);
            content.put("id", n.get("id"));
            content.put("companyId", n.get("companyId"));
            content.put("createDatetime", n.get("createDatetime"));
            content.put("createUserName", n.getString("createUserName"));
            content.put("noticeContent", n.getString("noticeContent"));
            JSONObject base = new JSONObject(true);
            base.put("id", n.get("id"));
            base.put("isread", "Y");
            base.put("sendUserName", n.getString("sendUserName"));
            base.put("noticeTitle", n.getString("noticePublicTitle"));
            JSONObject detail = new JSONObject(true);
            detail.put("noticeContent", content);
            detail.put("baseNoticeSend", base);
            return detail;
        });
        // PUT /msg/notice/send/success/emp/read/all -> every sent notice of the employee read
        s.on("PUT", "/msg/notice/send/success/emp/read/all", call -> {
            for (Object row : sent(s, call.user, "N")) {
                JSONObject n = s.find("sentNotices", "id", ((JSONObject) row).get("id"));
                n.put("isread", "Y");
                n.put("readDatetime", System.currentTimeMillis());
            }
            return null;
        });
        // PUT /msg/notice/public/emp/read/all -> every public notice of the company read by the employee
        s.on("PUT", "/msg/notice/public/emp/read/all", call -> {
            for (Object row : s.table("publicNotices")) {
                JSONObject n = (JSONObject) row;
                if (n.getIntValue("companyId") == call.user.getIntValue("companyId")) markRead(n, call.user);
            }
            return null;
        });
    }

    private static boolean readBy(JSONObject notice, JSONObject user) {
        JSONArray readers = notice.getJSONArray("readUserIds");
        return readers != null && readers.contains(user.getIntValue("id"));
    }

    private static void markRead(JSONObject notice, JSONObject user) {
        JSONArray readers = notice.getJSONArray("readUserIds");
        if (readers == null) {
            readers = new JSONArray();
            notice.put("readUserIds", readers);
        }
        if (!readers.contains(user.getIntValue("id"))) readers.add(user.getIntValue("id"));
    }

    /** The employee's sent notices with the read flag, newest first. */
    private static JSONArray sent(Q5StubServer s, JSONObject user, String isread) {
        JSONArray rows = new JSONArray();
        for (Object row : s.table("sentNotices")) {
            JSONObject n = (JSONObject) row;
            if (n.getIntValue("receUserId") != user.getIntValue("id") || !isread.equals(n.getString("isread"))) continue;
            JSONObject out = (JSONObject) n.clone();
            out.remove("noticeContent");
            out.put("receUserName", user.getString("userName"));
            out.put("createDatetime", n.get("sendDatetime"));
            rows.add(out);
        }
        rows.sort((a, b) -> Long.compare(((JSONObject) b).getLongValue("sendDatetime"), ((JSONObject) a).getLongValue("sendDatetime")));
        return rows;
    }

    /** One page {list, hasNextPage, total, pageNum} of the rows, by the call's pageNum / pageSize. */
    static JSONObject page(JSONArray rows, Q5StubServer.Call call) {
        int pageNum = Math.max(1, parse(call.param("pageNum"), 1));
        int pageSize = Math.max(1, parse(call.param("pageSize"), 20));
        int from = Math.min(rows.size(), (pageNum - 1) * pageSize);
        int to = Math.min(rows.size(), from + pageSize);
        JSONObject out = new JSONObject(true);
        out.put("list", new JSONArray(rows.subList(from, to)));
        out.put("hasNextPage", to < rows.size());
        out.put("total", rows.size());
        out.put("pageNum", pageNum);
        return out;
    }

    private static int parse(String v, int def) {
        try {
            return v == null ? def : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
