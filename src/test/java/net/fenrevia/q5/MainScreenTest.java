/*
 * Tests the main screen after a real log-in through LoginActivity: the four tabs with their icons
 * and colours, the home grid, the ops and me pages, the home counters and their permission check,
 * and the silent re-log-in on resume. logIn and openMain are static so other test classes reuse
 * them. openMain sets the zh locale before building MainActivity, so captions compare with the
 * Chinese strings. Several tests change cached values between the two calls to steer what the
 * screen does when it opens.
 */
package net.fenrevia.q5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import net.fenrevia.libroot.http.ApiClient;
import net.fenrevia.libroot.util.CacheManager;
import net.fenrevia.q5.activity.LoginActivity;
import net.fenrevia.q5.activity.MainActivity;
import net.fenrevia.q5.fragment.HomeMenuFragment;
import net.fenrevia.q5.fragment.MineFragment;
import net.fenrevia.q5.fragment.OrderListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Main screen: tabs, the menus drawn from the cached menu tree, the calls made when it opens. */
public class MainScreenTest extends AppTest {

    /** Logs in through the log-in screen and waits for the menu tree and the employee info to be cached. */
    static void logIn(AppTest t, String company, String user, String password) {
        CacheManager.getInstance().putBoolean("isFrist", false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.ck_Ag);
        // Company 10000 keeps the default tab; any other company switches to btTab2 and is typed
        // into etLoginCom first.
        if (!"10000".equals(company)) {
            click(login, R.id.btTab2);
            type(login, R.id.etLoginCom, company);
        }
        type(login, R.id.etLoginUser, user);
        type(login, R.id.etLoginPass, password);
        click(login, R.id.btLoginCommit);
        waitFor(() -> CacheManager.getInstance().getString("user_roles").contains("MMSAPP-HOME")
                && !CacheManager.getInstance().getString("me_statName").isEmpty());
    }

    static MainActivity openMain() {
        // The locale is set before the activity is built so its resources resolve in zh; the
        // looper is then idled once so work posted during set-up runs.
        App.setLocale(RuntimeEnvironment.getApplication(), "zh");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    static List<String> texts(View v) {
        return StartApp.texts(v, new ArrayList<>());
    }

    @Test
    public void tabsAndMenusOfTheMainScreen() {
        logIn(this, "10000", "admin", "q5admin");
        MainActivity main = openMain();
        TabLayout tabs = main.findViewById(R.id.tlMain);
        assertEquals(4, tabs.getTabCount());
        List<String> titles = new ArrayList<>();
        // The texts of each tab's custom view are joined in tab order, so the list must equal the
        // four captions exactly, with no other text in those views.
        for (int i = 0; i < 4; i++) titles.addAll(texts(tabs.getTabAt(i).getCustomView()));
        assertEquals(List.of("首页", "订单", "操作", "我的"), titles);

        // bound: simple tables, IM account, pick-up user flag
        waitFor(() -> CacheManager.getInstance().getString("simpletab").contains("bas_goods_type"));
        waitFor(() -> CacheManager.getInstance().getInt("adminstatus") == 1);

        // home grid: the MMSAPP-HOME children but the pick-up one, then the MMSAPP-MY ones
        RecyclerView grid = main.findViewById(R.id.rvHomeGrid);
        // The null check comes first so the wait doesn't throw while the adapter is still unset.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 16);

        ViewPager pager = main.findViewById(R.id.vpMain);
        // Parallel arrays indexed by tab: the active icons and the unselected icons.
        int[] active = {R.drawable.home_active, R.drawable.order_active, R.drawable.op_active, R.drawable.mine_active};
        int[] off = {R.drawable.home_nor, R.drawable.order_nor, R.drawable.op_nor, R.drawable.mine_nor};
        // Tab 0 starts selected, so the loop begins at 1. Tab i must show its active icon and a
        // c_1EA2B1 caption, and tab i-1, just left, its unselected icon and a gray caption; for
        // i=2 that is op_active on tab 2 and order_nor on tab 1.
        for (int i = 1; i < 4; i++) {
            tabs.getTabAt(i).select();
            ShadowLooper.idleMainLooper();
            assertEquals(i, pager.getCurrentItem());
            assertTab(tabs.getTabAt(i).getCustomView(), active[i], R.color.c_1EA2B1);
            assertTab(tabs.getTabAt(i - 1).getCustomView(), off[i - 1], R.color.gray_999999);
            if (i == 1) {
                // Only for the order tab: an OrderListFragment must be resumed once the pager is
                // on it.
                assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof OrderListFragment && f.isResumed()));
            }
        }
        // findFirst().get() throws NoSuchElementException if no HomeMenuFragment was added,
        // failing the test at this point.
        Fragment ops = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof HomeMenuFragment).findFirst().get();
        RecyclerView out = ops.requireView().findViewById(R.id.rvHomeGridOut);
        RecyclerView in = ops.requireView().findViewById(R.id.rvHomeGridIn);
        assertNotNull(out.getAdapter());
        assertNotNull(in.getAdapter());
        assertTrue(out.getAdapter().getItemCount() > 0);
        Fragment me = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MineFragment).findFirst().get();
        assertEquals("管理员", ((TextView) me.requireView().findViewById(R.id.tvDrawerUser)).getText().toString());
        assertEquals(View.VISIBLE, me.requireView().findViewById(R.id.llDrawerVipMan).getVisibility());
    }

    /** A tab's icon is the given drawable and its caption has the given colour. */
    private static void assertTab(View tab, int icon, int color) {
        // Drawables are compared by constant state, since each getDrawable call yields a new
        // object while loads of one resource share a constant state.
        assertEquals(tab.getContext().getDrawable(icon).getConstantState(), ((ImageView) tab.findViewById(R.id.ivMainTab)).getDrawable().getConstantState());
        assertEquals(tab.getContext().getColor(color), ((TextView) tab.findViewById(R.id.tvMainTab)).getCurrentTextColor());
    }

    @Test
    public void homeCountersOpenThePickUpTasks() {
        logIn(this, "10000", "admin", "q5admin");
        CacheManager.getInstance().putString("backgroundTrue", "1");   // back from the background: notices reloaded
        MainActivity main = openMain();
        // The wait is on tvHomeWaitJie alone; the other two counters are read right after it, so
        // they must be filled no later than it.
        waitFor(() -> "1".contentEquals(((TextView) main.findViewById(R.id.tvHomeWaitJie)).getText()));
        assertEquals("1", ((TextView) main.findViewById(R.id.tvHomeWaitQu)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.tvHomeYi)).getText().toString());
        click(main, R.id.ly_wait_jie);
        assertTrue(routes.asked("/zmrj/PickMesActivity"));
        click(main, R.id.tvHomeNotice);
        assertTrue(routes.asked("/zmrj/NoticeActivity"));
        // the notice line shows the public notices' titles and the user's messages' titles
        waitFor(() -> ((TextView) main.findViewById(R.id.tvHomeNotice)).getText().toString().contains("春节放假通知"));
        waitFor(() -> ((TextView) main.findViewById(R.id.tvHomeNotice)).getText().toString().contains("问题件待处理"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvDot).getVisibility());
    }

    @Test
    public void homeCountersWithoutThePickUpMenuOrTasks() {
        logIn(this, "10000", "courier", "q5courier");
        // a menu tree without MMSAPP-OPS-001: the counters refuse to open
        CacheManager.getInstance().putString("user_roles",
                CacheManager.getInstance().getString("user_roles").replace("MMSAPP-OPS-001", "MMSAPP-OPS-XXX"));
        MainActivity main = openMain();
        click(main, R.id.ly_wait_jie);
        // Checked straight after the click, together with no route asked, since the refusal comes
        // at once.
        assertEquals("没有权限", ShadowToast.getTextOfLatestToast());
        assertFalse(routes.asked("/zmrj/PickMesActivity"));
        // The counters still load without that menu entry: tvHomeWaitJie shows 1 and tvHomeWaitQu
        // shows 0 for this user.
        waitFor(() -> "1".contentEquals(((TextView) main.findViewById(R.id.tvHomeWaitJie)).getText()));
        assertEquals("0", ((TextView) main.findViewById(R.id.tvHomeWaitQu)).getText().toString());
    }

    @Test
    @Config(instrumentedPackages = "net.fenrevia.q5.activity.MainActivity")   // its System.currentTimeMillis() follows the host's clock
    public void silentReLogInAfterAnHourInTheBackground() {
        logIn(this, "10000", "admin", "q5admin");
        App.setLocale(RuntimeEnvironment.getApplication(), "zh");
        // The controller is kept so the same activity can be paused and resumed.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> CacheManager.getInstance().getInt("adminstatus") == 1);
        CacheManager.getInstance().putInt("adminstatus", 3);   // location on, as HomeFragment records it
        // A task list with MainActivity on top is set on the shadow ActivityManager, so code
        // reading the running tasks finds the app in front.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = main.get().getComponentName();
        ActivityManager am = (ActivityManager) main.get().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(List.of(top));
        // Token taken before the pause; a different token after the resume shows that the log-in
        // was redone.
        String token = ApiClient.getToken();

        main.pause();
        // The clock moves only between pause and resume.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(59));
        main.resume();
        waitFor(() -> !token.equals(ApiClient.getToken()));   // a fresh token from the stand-in's log-in

        // no saved password: back to the log-in screen
        CacheManager.getInstance().putString("userPwd", "");
        main.pause();
        // The same gap again; with userPwd empty, the resume asks for LoginActivity and finishes
        // the main screen.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(59));
        main.resume();
        assertTrue(routes.asked("/zmrj/LoginActivity"));
        assertTrue(main.get().isFinishing());
    }
}
