/*
 * Checks where StartActivity leads for three saved-login states: none saved, a password the server
 * accepts, and one it refuses. It uses the screen, route and wait helpers inherited from AppTest.
 */
package net.fenrevia.q5;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import net.fenrevia.libroot.http.ApiClient;
import net.fenrevia.libroot.util.CacheManager;
import net.fenrevia.q5.activity.LoginActivity;
import net.fenrevia.q5.activity.MainActivity;
import net.fenrevia.q5.activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void withoutSavedLoginTheLoginScreenThenTheMainScreenOpenThroughTheirRoutes() {
        // Stored before the activity is built, so the value is in place when StartActivity runs
        // its setup.
        CacheManager.getInstance().putBoolean("isFrist", false);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(start.isFinishing());
        // StartActivity has already finished; openStarted picks up the screen it started.
        Activity login = openStarted();
        assertTrue(login instanceof LoginActivity);
        click(login, R.id.ck_Ag);
        type(login, R.id.etLoginUser, "admin");
        type(login, R.id.etLoginPass, "q5admin");
        click(login, R.id.btLoginCommit);
        // The route to the main screen is asked only after the login reply arrives, so the test
        // polls instead of asserting at once.
        waitFor(() -> routes.asked("/zmrj/MainActivity"));
        assertTrue(openStarted() instanceof MainActivity);
    }

    @Test
    public void savedLoginLogsInSilently() {
        saveLogin("admin", "q5admin");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitFor(() -> routes.asked("/zmrj/MainActivity"));
        // A non-empty token shows the silent login reached the server and succeeded, not only that
        // a route was asked.
        assertFalse(ApiClient.getToken().isEmpty());
        assertTrue(start.isFinishing());
        assertTrue(openStarted() instanceof MainActivity);
    }

    @Test
    public void refusedSavedLoginAsksForTheLoginScreen() {
        saveLogin("admin", "changed-elsewhere");
        Robolectric.buildActivity(StartActivity.class).setup();
        waitFor(() -> routes.asked("/zmrj/LoginActivity"));
        // Checked after the login route appears, so by then the refused reply has been handled.
        assertFalse(routes.asked("/zmrj/MainActivity"));
    }

    /**
     * Writes company code 10000, the user and the password to the cache before StartActivity is
     * built.
     */
    private static void saveLogin(String user, String password) {
        CacheManager.getInstance().putString("userCom", "10000");
        CacheManager.getInstance().putString("userName", user);
        CacheManager.getInstance().putString("userPwd", password);
    }
}
