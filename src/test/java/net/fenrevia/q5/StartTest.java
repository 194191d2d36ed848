package net.fenrevia.q5;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.fenrevia.libroot.b.ApiClient;
import net.fenrevia.libroot.util.CacheManager;
import net.fenrevia.q5.activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void withoutSavedLoginAsksForTheLoginScreen() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(routes.asked("/zmrj/LoginActivity"));
        assertTrue(start.isFinishing());
    }

    @Test
    public void savedLoginLogsInSilently() {
        saveLogin("admin", "q5admin");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitFor(() -> routes.asked("/zmrj/MainActivity"));
        assertFalse(ApiClient.getToken().isEmpty());
        assertTrue(start.isFinishing());
        assertFalse(routes.asked("/zmrj/LoginActivity"));
    }

    @Test
    public void refusedSavedLoginAsksForTheLoginScreen() {
        saveLogin("admin", "changed-elsewhere");
        Robolectric.buildActivity(StartActivity.class).setup();
        waitFor(() -> routes.asked("/zmrj/LoginActivity"));
        assertFalse(routes.asked("/zmrj/MainActivity"));
    }

    private static void saveLogin(String user, String password) {
        CacheManager.getInstance().putString("userCom", "10000");
        CacheManager.getInstance().putString("userName", user);
        CacheManager.getInstance().putString("userPwd", password);
    }
}
