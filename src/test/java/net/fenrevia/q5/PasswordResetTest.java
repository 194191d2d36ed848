/*
 * Covers resetting a password with a code sent to a phone, then logging in with the new password,
 * against the server object inherited from AppTest. Sent codes are read back from the server's
 * smsSent table instead of a real phone. The second test runs through the screen's input checks in
 * the order they fire, then the server's refusals for an unknown phone and a wrong code.
 */
package net.fenrevia.q5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;

import net.fenrevia.libroot.util.CacheManager;
import net.fenrevia.q5.activity.ChangePwdActivity;
import net.fenrevia.q5.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Reset the password with a code sent to the phone, then log in with the new one. */
public class PasswordResetTest extends AppTest {

    private static String lastCodeSentTo(String phone) {
        // Scans from the newest message back, so after two requests for one phone the later code
        // is returned. Returns null when that phone got no message.
        JSONArray sent = server.store.getJSONArray("smsSent");
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (phone.equals(sent.getJSONObject(i).getString("phone"))) return sent.getJSONObject(i).getString("code");
        }
        return null;
    }

    private static String dialogMessage() {
        // Returns null when no dialog is showing or the dialog has no message view, so a wait on a
        // message simply tries again.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);   // none on the loading dialog
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void resetByPhoneCodeThenLogInWithTheNewPassword() {
        ChangePwdActivity reset = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        type(reset, R.id.etPhone, "13800000002");
        click(reset, R.id.btnCode);
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String code = lastCodeSentTo("13800000002");
        // The code sent has 6 characters.
        assertEquals(6, code.length());

        type(reset, R.id.etMes, code);
        type(reset, R.id.etNewPwd, "newpass1");
        click(reset, R.id.btCommit);
        waitFor(() -> "密码重置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(reset.isFinishing());

        // Clears the first-run flag, so the login screen can be used directly.
        CacheManager.getInstance().putBoolean("isFrist", false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.ck_Ag);
        type(login, R.id.etLoginUser, "courier");
        type(login, R.id.etLoginPass, "newpass1");
        click(login, R.id.btLoginCommit);
        // Reaching the main route shows that the new password was accepted.
        waitFor(() -> routes.asked("/zmrj/MainActivity"));
    }

    @Test
    public void missingOrWrongInputIsRefused() {
        ChangePwdActivity reset = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        // The screen checks input before any request is made: an empty phone first, then a phone
        // that is too short.
        click(reset, R.id.btnCode);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.etPhone, "1380000");
        click(reset, R.id.btnCode);
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        // A malformed number never reaches the server, so no code was sent to it.
        assertEquals(null, lastCodeSentTo("1380000"));

        type(reset, R.id.etPhone, "");
        // On submit, the checks run in the order phone, new password, code. Each message appears
        // only once the field before it is filled.
        click(reset, R.id.btCommit);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.etPhone, "13800000001");
        click(reset, R.id.btCommit);
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.etNewPwd, "other1");
        click(reset, R.id.btCommit);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        // a phone nobody has: the server's refusal is shown
        ChangePwdActivity unknown = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        type(unknown, R.id.etPhone, "13912345678");
        click(unknown, R.id.btnCode);
        // The server's refusal appears as a dialog message, not as a toast.
        waitFor(() -> "该手机号未注册".equals(dialogMessage()));

        // a wrong code: refused, the old password still logs in
        click(reset, R.id.btnCode);
        waitFor(() -> lastCodeSentTo("13800000001") != null);
        // Chooses a code that always differs from the real one: 111111 if the real code is 000000,
        // and 000000 otherwise.
        String wrong = lastCodeSentTo("13800000001").equals("000000") ? "111111" : "000000";
        type(reset, R.id.etMes, wrong);
        click(reset, R.id.btCommit);
        waitFor(() -> "验证码错误".equals(dialogMessage()));
        // After the refusal, the admin account's stored password is unchanged.
        assertEquals("q5admin", server.find("users", "userNo", "admin").getString("password"));
    }
}
