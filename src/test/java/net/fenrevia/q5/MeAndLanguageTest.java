/*
 * Covers the me tab with log-out, and the language setting. The log-out test opens tab 3 of the
 * main screen and checks the user and site captions and the about and settings routes. It then
 * shows that bt_close on the ConfirmDialog keeps the user in, while bt_save finishes the screen,
 * asks for LoginActivity and empties isAG. The language test goes from settings to
 * ChangeLocalActivity, picks item 1, confirms, and checks that the locale is en, MainActivity is
 * started and strings resolve in English, also in a newly built screen.
 */
package net.fenrevia.q5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;

import net.fenrevia.libroot.util.CacheManager;
import net.fenrevia.q5.activity.ChangeLocalActivity;
import net.fenrevia.q5.activity.MainActivity;
import net.fenrevia.q5.activity.SetttingActivty;
import net.fenrevia.q5.dialog.ConfirmDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Me page and log-out; language. */
public class MeAndLanguageTest extends AppTest {

    @Test
    public void logOutFromTheMePage() {
        MainScreenTest.logIn(this, "10000", "admin", "q5admin");
        // isAG is set to 1 before the log-out so its reset to an empty string can be checked at
        // the end.
        CacheManager.getInstance().putString("isAG", "1");
        MainActivity main = MainScreenTest.openMain();
        TabLayout tabs = main.findViewById(R.id.tlMain);
        tabs.getTabAt(3).select();
        ShadowLooper.idleMainLooper();
        // The me tab's views exist only once its page view is created, so the test waits until
        // tvDrawerUser can be found.
        waitFor(() -> main.findViewById(R.id.tvDrawerUser) != null);
        assertEquals("管理员", ((TextView) main.findViewById(R.id.tvDrawerUser)).getText().toString());
        assertEquals("所属站点：深圳站", ((TextView) main.findViewById(R.id.tvDrawerSite)).getText().toString());

        click(main, R.id.llDrawerNavAbout);
        assertTrue(routes.asked("/zmrj/AboutActivity"));
        click(main, R.id.llDrawerSetting);
        assertTrue(routes.asked("/zmrj/SetttingActivty"));

        click(main, R.id.llDrawerNavPass);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ConfirmDialog);
        // cancelling keeps the user in
        confirm.findViewById(R.id.bt_close).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(!main.isFinishing() && !routes.asked("/zmrj/LoginActivity"));

        click(main, R.id.llDrawerNavPass);
        // bt_save confirms the log-out.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_save).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
        assertTrue(routes.asked("/zmrj/LoginActivity"));
        assertEquals("", CacheManager.getInstance().getString("isAG"));
    }

    @Test
    public void switchTheLanguageFromTheSettings() {
        App.setLocale(RuntimeEnvironment.getApplication(), "zh");
        SetttingActivty settings = Robolectric.buildActivity(SetttingActivty.class).setup().get();
        click(settings, R.id.llDrawerLocal);
        assertTrue(routes.asked("/zmrj/ChangeLocalActivity"));

        // The route only asked for ChangeLocalActivity; the screen is built here directly.
        ChangeLocalActivity change = Robolectric.buildActivity(ChangeLocalActivity.class).setup().get();
        assertEquals("当前语言：简体中文", ((TextView) change.findViewById(R.id.tvLocal)).getText().toString());
        // confirming without a choice just closes
        click(change, R.id.btConform);
        assertTrue(change.isFinishing());

        change = Robolectric.buildActivity(ChangeLocalActivity.class).setup().get();
        RecyclerView list = change.findViewById(R.id.rvSignLog);
        BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();
        // The listener is called directly for position 1 with a null view, so it must not need the
        // view.
        adapter.getOnItemClickListener().onItemClick(adapter, null, 1);
        click(change, R.id.btConform);
        assertEquals("en", App.getLocale(change));
        // Confirming a new language starts MainActivity.
        Intent next = shadowOf(change).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Home", RuntimeEnvironment.getApplication().getString(R.string.home));

        // kept across starts: a new screen reads the saved language
        ChangeLocalActivity again = Robolectric.buildActivity(ChangeLocalActivity.class).setup().get();
        assertEquals("Current language: English", ((TextView) again.findViewById(R.id.tvLocal)).getText().toString());
        // zh is set back at the end, since the saved choice otherwise carries over to every screen
        // built after it.
        App.setLocale(RuntimeEnvironment.getApplication(), "zh");
    }
}
