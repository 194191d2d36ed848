/*
 * Stand-in Q5 server (see Q5StubServer): password reset by SMS code. Asking for a code makes one for that phone and
 * keeps it; the SMS itself is an outside service, so the message is only recorded in the store's "smsSent" table.
 * The reset checks the code and sets the user's new password, which log-in then takes.
 */
package net.fenrevia.q5.stub;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

class PasswordForgot {

    static final long CODE_LIFE_MS = 5 * 60 * 1000L;
    static final SecureRandom RANDOM = new SecureRandom();

    static void register(Q5StubServer s) {
        s.table("phoneCodes");
        s.table("smsSent");
        // POST /usr/user/passwd/forgot/phonecode {phone, systemCode}
        s.open("POST", "/usr/user/passwd/forgot/phonecode", call -> {
            String phone = phone(call.body.getString("phone"));
            if (user(s, phone) == null) throw new Q5StubServer.Refused("100201", "该手机号未注册");
            String code = String.format("%06d", RANDOM.nextInt(1_000_000));
            JSONObject kept = s.find("phoneCodes", "phone", phone);
            if (kept == null) {
                kept = new JSONObject(true);
                kept.put("phone", phone);
                s.table("phoneCodes").add(kept);
            }
            kept.put("code", code);
            kept.put("expire", System.currentTimeMillis() + CODE_LIFE_MS);
            kept.put("used", false);
            JSONObject sms = new JSONObject(true);
            sms.put("phone", phone);
            sms.put("code", code);
            sms.put("text", "您的验证码是" + code + "，5分钟内有效。");
            sms.put("sentDatetime", System.currentTimeMillis());
            s.table("smsSent").add(sms);
            return "";
        });
        // POST /usr/user/passwd/forgot {phone, smsCode, newPassword (Base64), systemCode}
        s.open("POST", "/usr/user/passwd/forgot", call -> {
            String phone = phone(call.body.getString("phone"));
            String smsCode = call.body.getString("smsCode");
            if (smsCode == null || smsCode.trim().isEmpty()) throw new Q5StubServer.Refused("100203", "验证码不能为空");
            String password;
            try {
                password = new String(Base64.getMimeDecoder().decode(call.body.getString("newPassword")), StandardCharsets.UTF_8);
            } catch (RuntimeException e) {
                password = "";
            }
            if (password.trim().isEmpty()) throw new Q5StubServer.Refused("100204", "新密码不能为空");
            JSONObject kept = s.find("phoneCodes", "phone", phone);
            if (kept == null || kept.getBooleanValue("used") || !kept.getString("code").equals(smsCode.trim())) {
                throw new Q5StubServer.Refused("100205", "验证码错误");
            }
            if (kept.getLongValue("expire") < System.currentTimeMillis()) throw new Q5StubServer.Refused("100206", "验证码已过期");
            JSONObject user = user(s, phone);
            if (user == null) throw new Q5StubServer.Refused("100201", "该手机号未注册");
            user.put("password", password);
            kept.put("used", true);
            return "";
        });
    }

    static String phone(String phone) {
        if (phone == null || phone.trim().isEmpty()) throw new Q5StubServer.Refused("100200", "手机号不能为空");
        if (!phone.trim().matches("\\d{11}")) throw new Q5StubServer.Refused("100202", "手机号格式不正确");
        return phone.trim();
    }

    static JSONObject user(Q5StubServer s, String phone) {
        return s.find("users", "userPhone", phone);
    }
}
