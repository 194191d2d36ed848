package net.fenrevia.q5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import net.fenrevia.libroot.util.CacheManager;
import net.fenrevia.q5.activity.LoginActivity;
import net.fenrevia.q5.dialog.PrivacyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void firstRunShowsTheFormAndThePrivacyDialog() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        List<String> texts = StartApp.texts(login.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(texts.contains("用户名"));
        assertTrue(texts.contains("10000") || texts.contains("默认企业"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void noPrivacyDialogAfterConsent() {
        CacheManager.getInstance().putBoolean("isFrist", false);
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
