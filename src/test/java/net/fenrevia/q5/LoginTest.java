package net.fenrevia.q5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import net.fenrevia.libroot.http.ApiClient;
import net.fenrevia.libroot.util.CacheManager;
import net.fenrevia.q5.activity.LoginActivity;
import net.fenrevia.q5.dialog.PrivacyDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class LoginTest extends AppTest {

    @Test
    public void firstRunShowsTheFormAndThePrivacyDialog() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Collects text from the whole window, so the labels are found wherever they sit in the
        // form.
        List<String> texts = StartApp.texts(login.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(texts.contains("用户名"));
        assertTrue(texts.contains("密码"));
        // No first-run flag was set, so the privacy dialog comes up on its own.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void logInWithTheDefaultCompany() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_save).performClick();   // consent: the form is tried at once
        // The empty user name is the first check to fail.
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        // A refused form leaves the token empty.
        assertTrue(ApiClient.getToken().isEmpty());

        type(login, R.id.etLoginUser, "admin");
        type(login, R.id.etLoginPass, "q5admin");
        click(login, R.id.btLoginCommit);
        waitFor(() -> routes.asked("/zmrj/MainActivity"));
        assertFalse(ApiClient.getToken().isEmpty());
        assertEquals("admin", ApiClient.getInfoUser().getUserNo());
        assertEquals("admin", CacheManager.getInstance().getString("userName"));
        assertEquals("10000", CacheManager.getInstance().getString("userCom"));
        assertTrue(CacheManager.getInstance().getString("user_roles").contains("MMSAPP-HOME"));
        // The station name is cached after the route to the main screen, so it is awaited.
        waitFor(() -> "深圳站".equals(CacheManager.getInstance().getString("me_statName")));
        assertEquals("深圳站", ApiClient.getInfoSite().getSiteName());

        // after consent and a log-in, the privacy dialog is not asked again
        ShadowDialog.reset();
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void wrongPasswordOrCompanyShowsTheServersMessage() {
        CacheManager.getInstance().putBoolean("isFrist", false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.ck_Ag);
        type(login, R.id.etLoginUser, "admin");
        type(login, R.id.etLoginPass, "wrong");
        click(login, R.id.btLoginCommit);
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ApiClient.getToken().isEmpty());

        LoginActivity custom = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(custom, R.id.ck_Ag);
        // Switches the form to a typed company number.
        click(custom, R.id.btTab2);
        type(custom, R.id.etLoginCom, "20000");
        type(custom, R.id.etLoginUser, "admin");
        type(custom, R.id.etLoginPass, "q5admin");
        click(custom, R.id.btLoginCommit);
        // The count of 2 tells the second refusal apart from the first, since both show the same
        // text.
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()) && ShadowToast.shownToastCount() == 2);
        assertFalse(routes.asked("/zmrj/MainActivity"));
    }
}
