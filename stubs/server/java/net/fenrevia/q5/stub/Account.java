/* Stand-in Q5 server (see Q5StubServer): log-in, the role's menu tree and the employee's info. */
package net.fenrevia.q5.stub;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

class Account {

    static void register(Q5StubServer s) {
        // POST /usr/user/login/passwd {company, userNo, passwd (Base64), ...} -> BnRspsLogin
        s.open("POST", "/usr/user/login/passwd", call -> {
            JSONObject company = s.find("companies", "code", call.body.getString("company"));
            if (company == null) throw new Q5StubServer.Refused("100001", "企业编码不存在");
            JSONObject user = null;
            for (Object row : s.table("users")) {
                JSONObject u = (JSONObject) row;
                if (u.getIntValue("companyId") == company.getIntValue("id") && u.getString("userNo").equals(call.body.getString("userNo"))) user = u;
            }
            String passwd;
            try {
                passwd = new String(Base64.getMimeDecoder().decode(call.body.getString("passwd")), StandardCharsets.UTF_8);
            } catch (RuntimeException e) {
                passwd = null;
            }
            if (user == null || !user.getString("password").equals(passwd)) {
                throw new Q5StubServer.Refused("100002", "用户名或密码错误");
            }
            JSONObject info = new JSONObject(true);
            for (String key : new String[]{"id", "userNo", "userName", "userPhone", "companyId", "systemLevel"}) info.put(key, user.get(key));
            info.put("loginType", call.body.getString("loginType"));
            info.put("systemCode", call.body.getString("systemCode"));
            info.put("expire", 3600);
            info.put("createDatetime", user.getString("createDatetime"));
            JSONObject login = new JSONObject(true);
            login.put("token", s.newSession(user));
            login.put("imuserNo", user.getString("imuserNo"));
            login.put("avatar", user.getString("avatar"));
            login.put("userInfo", info);
            return login;
        });
        // GET /org/userrole/permission -> BnInfoMenuTotal {roles: menu tree, permissions}
        s.on("GET", "/org/userrole/permission", call -> {
            JSONObject role = s.find("roles", "id", call.user.get("roleId"));
            JSONObject total = new JSONObject(true);
            total.put("roles", role.getJSONArray("menus"));
            total.put("permissions", role.getJSONArray("permissions"));
            return total;
        });
        // GET /org/emp/info -> BnMineUserInfo
        s.on("GET", "/org/emp/info", call -> {
            JSONObject u = call.user;
            JSONObject role = s.find("roles", "id", u.get("roleId"));
            JSONObject company = s.find("companies", "id", u.get("companyId"));
            JSONObject station = s.find("stations", "id", u.get("statId"));
            JSONObject info = new JSONObject(true);
            for (String key : new String[]{"id", "userNo", "userName", "userPhone", "userEmail", "sex", "companyId", "roleId", "statId", "deptId", "deptName", "systemLevel"}) info.put(key, u.get(key));
            info.put("roleName", role.getString("name"));
            info.put("companyName", company.getString("name"));
            info.put("statCode", station.getString("code"));
            info.put("statName", station.getString("name"));
            info.put("standardCur", station.getString("standardCur"));
            return info;
        });
    }

}
