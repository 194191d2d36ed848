package net.fenrevia.q5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;

import net.fenrevia.q5.activity.MainActivity;
import net.fenrevia.q5.model.resp.BnInfoMenu;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

/** From log-in, the main screen's menus and the buttons of the screens they open reach every routed screen through ARouter. */
public class MenuWalkTest extends AppTest {

    /** The buttons that open routed screens: the screen's route, the button, the route it opens. */
    private static final Object[] BUTTONS = {
            "/zmrj/MainActivity", R.id.tvHomeNotice, "/zmrj/NoticeActivity",
            "/zmrj/MainActivity", R.id.ly_wait_jie, "/zmrj/PickMesActivity",
            "/zmrj/MainActivity", R.id.lyChoose, "/zmrj/DialogOrderChoose",
            "/zmrj/DialogOrderChoose", R.id.tvProduct, "/zmrj/DialogProduct",
            "/zmrj/DialogOrderChoose", R.id.tvVip, "/zmrj/DialogVip",
            "/zmrj/DialogOrderChoose", R.id.tvDest, "/zmrj/DestStationActivity",
            "/zmrj/ProductQueryActivity", R.id.tvCust, "/zmrj/DialogCustTeam",
            "/zmrj/ProductQueryActivity", R.id.tvPro, "/zmrj/DialogProductType",
            "/zmrj/ProductQueryActivity", R.id.tvGoodsType, "/zmrj/DialogGoodsType",
            "/zmrj/ProductQueryActivity", R.id.tvVip, "/zmrj/DialogVipCJ",
            "/zmrj/ProductQueryActivity", R.id.tvDest, "/zmrj/DestFbaActivity",
            "/zmrj/ProductQueryActivity", R.id.btSingle, "/zmrj/DialogSingleSizeQuery",
            "/zmrj/ProductQueryActivityTwo", R.id.tvCust, "/zmrj/DialogSaleUser",
            "/zmrj/PickActivity", R.id.tvAdd, "/zmrj/PickbillCreateActivity",
            "/zmrj/PickbillCreateActivity", R.id.tvVip, "/zmrj/DialogVip",
            "/zmrj/GoodsOutActivity", R.id.tvPici, "/zmrj/GoodsPiciActivity",
            "/zmrj/GoodsOutActivity", R.id.imScan, "/root/ScanActivity",
            "/zmrj/PlateActivity", R.id.tvBan, "/zmrj/PlateNoActivity",
            "/zmrj/SetttingActivty", R.id.llDrawerBlue, "/zmrj/PrintBleSettingActivity",
            "/zmrj/SetttingActivty", R.id.llDrawerLocal, "/zmrj/ChangeLocalActivity",
            "/zmrj/AboutActivity", R.id.llDrawerXY, "/zmrj/AboutActivityDetail",
            "/zmrj/AboutActivity", R.id.llDrawerYS, "/zmrj/AboutActivityYSZM",
            "/zmrj/AboutActivity", R.id.llDrawerJG, "/zmrj/AboutActivityDetailThird",
    };

    private final Set<String> opened = new TreeSet<>();
    private final List<String> errors = new ArrayList<>();

    @Test
    public void fromTheMainScreenEveryRoutedScreenOpensThroughItsRoute() {
        MainScreenTest.logIn(this, "10000", "admin", "q5admin");
        waitFor(() -> routes.asked("/zmrj/MainActivity"));
        MainActivity main = (MainActivity) open("/zmrj/MainActivity");
        walk(main, "/zmrj/MainActivity");
        TabLayout tabs = main.findViewById(R.id.tlMain);
        int[][] menus = {{0, R.id.rvHomeGrid}, {2, R.id.rvHomeGridOut}, {2, R.id.rvHomeGridIn}};
        for (int[] menu : menus) {
            tabs.getTabAt(menu[0]).select();
            ShadowLooper.idleMainLooper();
            RecyclerView grid = main.findViewById(menu[1]);
            for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
                int item = i;
                visit(((BnInfoMenu) ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getData().get(i)).getStrRoute(), () -> {
                    grid.scrollToPosition(item);
                    ShadowLooper.idleMainLooper();
                    grid.findViewHolderForAdapterPosition(item).itemView.performClick();
                });
            }
        }
        tabs.getTabAt(3).select();
        ShadowLooper.idleMainLooper();
        int[] mine = {R.id.llDrawerSetting, R.id.llDrawerNavAbout, R.id.llDrawerVipMan, R.id.llDrawerVipCf};
        String[] paths = {"/zmrj/SetttingActivty", "/zmrj/AboutActivity", "/zmrj/VipManagerActivity", "/zmrj/VipCfActivity"};
        for (int i = 0; i < mine.length; i++) {
            int id = mine[i];
            visit(paths[i], () -> click(main, id));
        }
        assertEquals("", String.join("\n", errors));
        assertEquals(opened.toString(), 45, opened.size());
    }

    /** Clicks, opens the screen the route leads to, then the screens behind its buttons; keeps what broke. */
    private void visit(String path, Runnable click) {
        try {
            click.run();
            ShadowLooper.idleMainLooper();
            walk(open(path), path);
        } catch (Throwable e) {
            errors.add(path + ": " + e);
            e.printStackTrace();
        }
    }

    private void walk(Activity screen, String path) {
        for (int i = 0; i < BUTTONS.length; i += 3) {
            int id = (Integer) BUTTONS[i + 1];
            if (BUTTONS[i].equals(path)) visit((String) BUTTONS[i + 2], () -> click(screen, id));
        }
    }

    /** Opens the screen started last: the route's class, and the values the route declares in its fields. */
    private Activity open(String path) {
        Postcard route = ARouter.getInstance().build(path);
        LogisticsCenter.completion(route);
        Activity screen = openStarted();
        assertEquals(path, route.getDestination(), screen.getClass());
        assertFalse(path, screen.isFinishing() && screen.isDestroyed());
        Bundle extras = screen.getIntent().getExtras();
        if (route.getParamsType() != null) {
            for (String key : route.getParamsType().keySet()) {
                if (extras != null && extras.get(key) != null) assertTrue(path + " " + key, holds(screen, extras.get(key)));
            }
        }
        opened.add(path);
        return screen;
    }

    private static boolean holds(Object screen, Object value) {
        for (Class<?> c = screen.getClass(); c != Activity.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                f.setAccessible(true);
                try {
                    if (Objects.equals(f.get(screen), value)) return true;
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return false;
    }
}
