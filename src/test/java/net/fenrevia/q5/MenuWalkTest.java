/*
 * Walks the app from its start screen through every routed screen, checking that each opens
 * through its ARouter route. visit runs an action and waits for the route to be asked for. It then
 * takes the started screen through open, which checks the screen's class and that extras the route
 * declares landed in a field. walk applies the STEPS entries for that screen, recursing through
 * visit whenever a step opens another screen. A screen finishing with RESULT_OK hands its result
 * to its opener. Failures are collected in errors instead of ending the walk, and the test finally
 * asserts no errors and 89 distinct routes.
 */
package net.fenrevia.q5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;

import net.fenrevia.libroot.util.CacheManager;
import net.fenrevia.q5.activity.MainActivity;
import net.fenrevia.q5.activity.StartActivity;
import net.fenrevia.q5.model.resp.BnInfoMenu;
import net.fenrevia.q5.model.resp.BnPickOrderDetailResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

/** From the start, log-in, the main screen's menus and the steps on the screens they open reach every routed screen through ARouter. */
public class MenuWalkTest extends AppTest {

    /**
     * What the walk does on each screen, in order: the screen's route (or "opener's route > route": only when opened from there), the action, the route it opens (null: none; a pick
     * made there goes back to the screen that asked for it). Actions: a view id to click (a list's id: its first row, once
     * loaded), {list id, id of a view in its first row (, row)} to click, {tabs id, tab} to select, {view id, "text"} to type.
     */
    private static final Object[] STEPS = {
            "/zmrj/LoginActivity", R.id.tvForgot, "/zmrj/ChangePwdActivity",
            "/zmrj/LoginActivity", R.id.ck_Ag, null,
            "/zmrj/LoginActivity", new Object[]{R.id.etLoginUser, "admin"}, null,
            "/zmrj/LoginActivity", new Object[]{R.id.etLoginPass, "q5admin"}, null,
            "/zmrj/LoginActivity", R.id.btLoginCommit, "/zmrj/MainActivity",
            "/zmrj/MainActivity", R.id.tvHomeNotice, "/zmrj/NoticeActivity",
            "/zmrj/MainActivity", R.id.ly_wait_jie, "/zmrj/PickMesActivity",
            "/zmrj/MainActivity", new Object[]{R.id.rvSignLog, R.id.ll_order_item_click}, "/zmrj/OrderDetailActivity",
            "/zmrj/OrderDetailActivity", R.id.lyFee, null,
            "/zmrj/OrderDetailActivity", R.id.tvAdd, "/zmrj/DialogFeeAdd",
            "/zmrj/OrderDetailActivity", new Object[]{R.id.rvSignLog, R.id.ll_fee_op, 1}, null,
            "/zmrj/OrderDetailActivity", R.id.tvPopChange, "/zmrj/DialogFeeChange",
            "/zmrj/OrderDetailActivity", R.id.lyProblem, null,
            "/zmrj/OrderDetailActivity", new Object[]{R.id.rvSignLog, R.id.item_problem_ly_detail}, "/zmrj/DialogProblemRemark",
            "/zmrj/DialogProblemRemark", new Object[]{R.id.rvSignLog, R.id.img_pic}, "/zmrj/ShowProblemImgActivity",
            "/zmrj/OrderDetailActivity", R.id.tvRight, "/zmrj/ProblemRegActivity",
            "/zmrj/ProblemRegActivity", R.id.tvStatus, "/zmrj/DialogProblemStatus",
            "/zmrj/ProblemRegActivity", R.id.tvDoMan, "/zmrj/DialogProblemDoMan",
            "/zmrj/ProblemRegActivity", R.id.imgBtTongzhi, "/zmrj/DialogProblemDoTongzhi",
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
            "/zmrj/ProductQueryActivity", new Object[]{R.id.etPcs, "1"}, null,
            "/zmrj/ProductQueryActivity", new Object[]{R.id.etWeig, "10"}, null,
            "/zmrj/ProductQueryActivity", R.id.btQuery, "/zmrj/ProductQueryShowActivity",
            "/zmrj/ProductQueryShowActivity", R.id.gvList, "/zmrj/ProQueryDetailActivity",
            "/zmrj/DestFbaActivity", R.id.recyclerView, null,
            "/zmrj/ProductQueryActivityTwo", R.id.tvCust, "/zmrj/DialogSaleUser",
            "/zmrj/DialogSaleUser", new Object[]{R.id.rvSignLog, R.id.item_ll}, null,
            "/zmrj/DialogSaleUser", R.id.btConform, null,
            "/zmrj/ProductQueryActivityTwo", R.id.tvDest, "/zmrj/DestFbaActivity",
            "/zmrj/ProductQueryActivityTwo", new Object[]{R.id.etPcs, "1"}, null,
            "/zmrj/ProductQueryActivityTwo", new Object[]{R.id.etWeig, "10"}, null,
            "/zmrj/ProductQueryActivityTwo", R.id.btQuery, null,
            "/zmrj/ProductQueryActivityTwo", R.id.gvList, "/zmrj/ProQueryDetailActivity",
            "/zmrj/QudaoQueryActivity", R.id.tvDest, "/zmrj/DestFbaActivity",
            "/zmrj/QudaoQueryActivity", new Object[]{R.id.etPcs, "1"}, null,
            "/zmrj/QudaoQueryActivity", new Object[]{R.id.etWeig, "10"}, null,
            "/zmrj/QudaoQueryActivity", R.id.btQuery, "/zmrj/QudaoQueryShowActivity",
            "/zmrj/QudaoQueryShowActivity", R.id.gvList, "/zmrj/QudaoQueryDetailActivity",
            "/zmrj/QudaoQueryActivityTwo", R.id.tvDest, "/zmrj/DestFbaActivity",
            "/zmrj/QudaoQueryActivityTwo", new Object[]{R.id.etPcs, "1"}, null,
            "/zmrj/QudaoQueryActivityTwo", new Object[]{R.id.etWeig, "10"}, null,
            "/zmrj/QudaoQueryActivityTwo", R.id.btQuery, null,
            "/zmrj/QudaoQueryActivityTwo", R.id.gvList, "/zmrj/QudaoQueryDetailActivityTwo",
            "/zmrj/APIQueryActivity", R.id.tvDest, "/zmrj/DestFbaActivity",
            "/zmrj/APIQueryActivity", new Object[]{R.id.etPcs, "1"}, null,
            "/zmrj/APIQueryActivity", new Object[]{R.id.etWeig, "10"}, null,
            "/zmrj/APIQueryActivity", R.id.btQuery, "/zmrj/APIQueryShowActivity",
            "/zmrj/APIQueryShowActivity", R.id.gvList, "/zmrj/APIQueryDetailActivity",
            "/zmrj/ChengBenActivity", R.id.tvDest, "/zmrj/DestFbaActivity",
            "/zmrj/ChengBenActivity", new Object[]{R.id.etPcs, "1"}, null,
            "/zmrj/ChengBenActivity", new Object[]{R.id.etWeig, "10"}, null,
            "/zmrj/ChengBenActivity", R.id.btQuery, "/zmrj/ProductQueryShowActivityTwo",
            "/zmrj/ProductQueryShowActivityTwo", R.id.gvList, "/zmrj/ProQueryDetailActivityTwo",
            "/zmrj/ChengBenActivity", R.id.lyWJ, null,
            "/zmrj/ChengBenActivity", R.id.tvDest, "/zmrj/DestFbaActivity",
            "/zmrj/ChengBenActivity", new Object[]{R.id.etPcs, "1"}, null,
            "/zmrj/ChengBenActivity", new Object[]{R.id.etWeig, "10"}, null,
            "/zmrj/ChengBenActivity", R.id.btQuery, "/zmrj/QudaoQueryShowActivityTwo",
            "/zmrj/QudaoQueryShowActivityTwo", R.id.gvList, "/zmrj/QudaoQueryDetailActivityTwo",
            "/zmrj/PickActivity", R.id.tvAdd, "/zmrj/PickbillCreateActivity",
            "/zmrj/PickbillCreateActivity", R.id.tvVip, "/zmrj/DialogVip",
            "/zmrj/DialogVip", R.id.rvSignLog, null,
            "/zmrj/PickbillCreateActivity", R.id.btChoose, "/zmrj/DialogPickAddr",
            "/zmrj/PickActivity", new Object[]{R.id.rvSignLog, R.id.ll_pick}, "/zmrj/PickBillDetailActivity",
            "/zmrj/PickBillDetailActivity", R.id.tvBt3, "/zmrj/DialogDPUser",
            "/zmrj/PickBillDetailActivity", R.id.rvSignLog, null,
            "/zmrj/PickBillDetailActivity", R.id.imChangeData, "/zmrj/PickbillCreateActivity",
            "/zmrj/PickBillDetailActivity > /zmrj/PickbillCreateActivity", R.id.bTAddImg, "/zmrj/DialogPickMesImgAddCreate",
            "/zmrj/PickMesActivity", R.id.lyWQ, null,
            "/zmrj/PickMesActivity", new Object[]{R.id.rvSignLog, R.id.btn_immediately_arrival}, "/zmrj/DialogPickMesImg",
            "/zmrj/PickMesActivity", R.id.lyAQ, null,
            "/zmrj/PickMesActivity", new Object[]{R.id.rvSignLog, R.id.ll_pick}, "/zmrj/PickMesDetailActivity",
            "/zmrj/PickMesDetailActivity", new Object[]{R.id.rvImg, R.id.itemImg}, "/zmrj/ShowActivity",
            "/zmrj/PickMesDetailActivity", R.id.bTAddImg, "/zmrj/DialogPickMesImgAdd",
            "/zmrj/PickMesDetailActivity", new Object[]{R.id.rvImgTwo, R.id.iv_img}, "/zmrj/ShowCreateImgActivity",
            "/zmrj/GoodsOutActivity", R.id.tvPici, "/zmrj/GoodsPiciActivity",
            "/zmrj/GoodsOutActivity", R.id.imScan, "/root/ScanActivity",
            "/zmrj/PlateActivity", R.id.tvBan, "/zmrj/PlateNoActivity",
            "/zmrj/SetttingActivty", R.id.llDrawerBlue, "/zmrj/PrintBleSettingActivity",
            "/zmrj/SetttingActivty", R.id.llDrawerLocal, "/zmrj/ChangeLocalActivity",
            "/zmrj/AboutActivity", R.id.llDrawerXY, "/zmrj/AboutActivityDetail",
            "/zmrj/AboutActivity", R.id.llDrawerYS, "/zmrj/AboutActivityYSZM",
            "/zmrj/AboutActivity", R.id.llDrawerJG, "/zmrj/AboutActivityDetailThird",
            "/zmrj/ProblemActivity", new Object[]{R.id.rvSignLog, R.id.item_problem_ly_detail}, "/zmrj/DialogProblemRemark",
            "/zmrj/NoticeActivity", R.id.rvSignLog, "/zmrj/NoticeDetailActivity",
            "/zmrj/NoticeActivity", new Object[]{R.id.tlEvaluate, 1}, null,
            "/zmrj/NoticeActivity", R.id.rvSignLog, "/zmrj/NoticeDetailPubActivity",
            "/zmrj/DeliveryActivity", new Object[]{R.id.rvRefreshLoadmore, R.id.layout_quick_view}, "/zmrj/DeliverySignOpActivity",
            "/zmrj/VipManagerActivity", R.id.rvRefreshLoadmore, "/zmrj/VipManagerDetailActivity",
            "/zmrj/ServiceQueryActivity", R.id.tvDest, "/zmrj/DestStationActivityService",
            "/zmrj/ServiceQueryActivity", R.id.lyDan, null,
            "/zmrj/ServiceQueryActivity", R.id.tvDest, "/zmrj/DestStationActivityService",
            "/zmrj/ServiceQueryActivity", R.id.lyFee, null,
            "/zmrj/ServiceQueryActivity", R.id.tvDest, "/zmrj/DestStationActivityService",
            "/zmrj/DestStationActivityService", new Object[]{R.id.recyclerViewHot, R.id.tvHotDestiny}, null,
            "/zmrj/PrintBleSettingActivity", R.id.wc_print_w_im, null,
            "/zmrj/PrintBleSettingActivity", R.id.searchTV, "/bluetoothsearch/BlueSearchActivity",
    };

    /** Routed screens that no screen of this part of the program opens (the rest of the program does): opened through their routes (the waybill print with a pick-up order's detail). */
    private static final String[] OPENED_ELSEWHERE = {"/zmrj/AboutActivityDetailYS", "/zmrj/AboutActivityYSZCDoc", "/zmrj/DialogPickMesOrder",
            "/zmrj/DialogSingleSize", "/zmrj/ShowChangeImgActivity", "/zmrj/WaybillCreatePrintActivity"};

    /**
     * Sorted and free of duplicates, so the count matches distinct routes and the failure message
     * lists them in order.
     */
    private final Set<String> opened = new TreeSet<>();
    /**
     * Each screen's own route, used to build the "opener > route" key for the screens it opens.
     * The start screen has no entry, so its key begins with "null".
     */
    private final Map<Activity, String> routeOf = new HashMap<>();
    private final List<String> errors = new ArrayList<>();
    /**
     * Set by open when the main screen appears during the log-in walk; the menu loops below depend
     * on it.
     */
    private MainActivity main;

    @Test
    public void fromTheStartEveryRoutedScreenOpensThroughItsRoute() {
        // Stored before the start screen is built, so the start screen reads it when it opens.
        CacheManager.getInstance().putBoolean("isFrist", false);
        // Gives problem 1 a reply carrying an image file on the test server, for the remark
        // dialog's step that clicks an image in its first row.
        server.find("problems", "id", 1).getJSONArray("replys").add(new JSONObject().fluentPut("id", 1).fluentPut("replyConent", "已核实")
                .fluentPut("problemState", "TOPROCESS").fluentPut("replyDatetime", System.currentTimeMillis())
                .fluentPut("fileList", List.of(new JSONObject().fluentPut("fileName", "p.png").fluentPut("fileExt", "png").fluentPut("fileUrl", server.url() + "/fle/uploaded/1"))));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);      // the host's Bluetooth LE device, on
        // Declares Bluetooth LE support alongside the enabled adapter above.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The action is empty because the start screen moves to the log-in screen by itself. The
        // log-in steps then reach the main screen, which sets main.
        visit(start, "/zmrj/LoginActivity", () -> { });
        // Runs outside visit, so a log-in walk that never reached the main screen ends the test
        // here with a null main.
        TabLayout tabs = main.findViewById(R.id.tlMain);
        // Each pair is a tab index and the grid it shows; tab 2 holds two grids.
        int[][] menus = {{0, R.id.rvHomeGrid}, {2, R.id.rvHomeGridOut}, {2, R.id.rvHomeGridIn}};
        for (int[] menu : menus) {
            tabs.getTabAt(menu[0]).select();
            // Runs the looper so the selected tab's grid has its adapter and items before they are
            // counted.
            ShadowLooper.idleMainLooper();
            RecyclerView grid = main.findViewById(menu[1]);
            for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
                // A per-iteration copy, because the lambda needs an effectively final index.
                int item = i;
                // Each menu item's own route is the one expected; its action scrolls the item into
                // view so a view holder exists, then clicks it.
                visit(main, ((BnInfoMenu) ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getData().get(i)).getStrRoute(), () -> {
                    grid.scrollToPosition(item);
                    ShadowLooper.idleMainLooper();
                    // A holder that was never laid out is null here. The resulting exception is
                    // caught by visit and recorded under that route.
                    grid.findViewHolderForAdapterPosition(item).itemView.performClick();
                });
            }
        }
        tabs.getTabAt(3).select();
        ShadowLooper.idleMainLooper();
        // mine and paths are parallel arrays: each drawer entry's id and the route it must open.
        int[] mine = {R.id.llDrawerSetting, R.id.llDrawerNavAbout, R.id.llDrawerVipMan, R.id.llDrawerVipCf};
        String[] paths = {"/zmrj/SetttingActivty", "/zmrj/AboutActivity", "/zmrj/VipManagerActivity", "/zmrj/VipCfActivity"};
        for (int i = 0; i < mine.length; i++) {
            int id = mine[i];
            visit(main, paths[i], () -> click(main, id));
        }
        for (String path : OPENED_ELSEWHERE) {
            // These routes are navigated directly from the main screen, each with an empty pick-up
            // order detail under "beanDetail".
            visit(main, path, () -> ARouter.getInstance().build(path).withSerializable("beanDetail", new BnPickOrderDetailResp()).navigation(main));
        }
        // Joining the errors into one string makes a failure list every broken route with its
        // exception.
        assertEquals("", String.join("\n", errors));
        assertEquals(opened.toString(), 89, opened.size());                  // every route of the route tables
    }

    /** Does the action, opens the screen the route leads to and walks its steps, then hands a pick made there back; keeps what broke. */
    private void visit(Activity from, String path, Runnable action) {
        try {
            // The action runs first; the route check only waits for the recorder to see the path
            // afterwards.
            action.run();
            ShadowLooper.idleMainLooper();
            waitFor(() -> routes.asked(path));
            Activity screen = open(path);
            settle();
            // Passes both keys, so walk finds steps listed under the plain route and steps listed
            // under this particular opener.
            walk(screen, routeOf.get(from) + " > " + path, path);
            // A result is returned only when the screen finished itself with RESULT_OK. The
            // screen's starting intent serves as the request, and the opener receives the screen's
            // result intent.
            if (screen.isFinishing() && shadowOf(screen).getResultCode() == Activity.RESULT_OK) {
                shadowOf(from).receiveResult(screen.getIntent(), Activity.RESULT_OK, shadowOf(screen).getResultIntent());
                ShadowLooper.idleMainLooper();
            }
        } catch (Throwable e) {
            errors.add(path + ": " + e);
            e.printStackTrace();
        }
    }

    /** Lets the replies to the calls a screen makes as it opens land before the walk acts on it (a picker opened too soon shows an empty list). */
    private static void settle() {
        // Waits at least 300 ms of real time through waitFor, whatever else the looper does
        // meanwhile.
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private void walk(Activity screen, String via, String path) {
        // STEPS is read in triples of screen key, action and opened route, in table order.
        for (int i = 0; i < STEPS.length; i += 3) {
            // Example: PickbillCreateActivity opened from PickBillDetailActivity has via
            // "/zmrj/PickBillDetailActivity > /zmrj/PickbillCreateActivity", so the bTAddImg step
            // runs as well as tvVip and btChoose. Opened from PickActivity, only tvVip and
            // btChoose run.
            if (!STEPS[i].equals(path) && !STEPS[i].equals(via)) continue;
            Object action = STEPS[i + 1];
            Runnable step = () -> act(screen, action);
            // A step that opens a screen recurses through visit with this screen as opener, so the
            // walk goes depth-first.
            if (STEPS[i + 2] == null) step.run(); else visit(screen, (String) STEPS[i + 2], step);
        }
    }

    private static void act(Activity screen, Object action) {
        // A plain Integer is the view id itself; an array carries the id first.
        int id = action instanceof Object[] ? (Integer) ((Object[]) action)[0] : (Integer) action;
        // The lookup runs in order: the shown view in the window, then any view with the id, then
        // the latest dialog, then the latest popup window.
        View view = shown(screen.getWindow().getDecorView(), id);
        if (view == null) view = screen.findViewById(id);
        if (view == null && ShadowDialog.getLatestDialog() != null) view = ShadowDialog.getLatestDialog().findViewById(id);
        // With no popup window this throws, and visit records it for the route being walked.
        if (view == null) view = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
        // An array whose second element is a String types that text into the view, with no click.
        if (action instanceof Object[] && ((Object[]) action)[1] instanceof String) {
            ((TextView) view).setText((String) ((Object[]) action)[1]);
            return;
        }
        // A TabLayout action selects the tab at the array's second element and returns without a
        // click.
        if (view instanceof TabLayout) {
            ((TabLayout) view).getTabAt((Integer) ((Object[]) action)[1]).select();
            ShadowLooper.idleMainLooper();
            return;
        }
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            // The row defaults to 0; only a three-element array names another row, as the fee
            // list's row 1 does.
            int row = action instanceof Object[] && ((Object[]) action).length > 2 ? (Integer) ((Object[]) action)[2] : 0;
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);              // pull-to-refresh lists load after its animation
            // The list must hold more rows than the index before a row is clicked.
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > row);
            // Measuring and laying out at 1080 by 4000 px binds view holders for the first rows,
            // so the lookup below can find them.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            view = list.findViewHolderForAdapterPosition(row).itemView;
            // In array form, the click goes to the named view inside the row instead of the row
            // itself.
            if (action instanceof Object[]) view = view.findViewById((Integer) ((Object[]) action)[1]);
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The shown view of the id that a tap reaches, topmost first (the cost screen holds the ids of its forms twice). */
    private static View shown(View root, int id) {
        // isShown is true only when the view and all its ancestors are visible and attached, so
        // hidden copies of an id are passed over.
        if (root.getId() == id && root.isShown()) return root;
        // Children are searched from last to first, so a later-drawn, topmost view wins over an
        // earlier one with the same id.
        for (int i = root instanceof ViewGroup ? ((ViewGroup) root).getChildCount() - 1 : -1; i >= 0; i--) {
            View view = shown(((ViewGroup) root).getChildAt(i), id);
            if (view != null) return view;
        }
        return null;
    }

    /** Opens the screen started last: the route's class, and the values the route declares in its fields. */
    private Activity open(String path) {
        Postcard route = ARouter.getInstance().build(path);
        // completion fills the postcard's destination class and declared parameter types from the
        // route tables.
        LogisticsCenter.completion(route);
        Activity screen = openStarted();
        // The started screen's class must equal the route's destination, with the path as the
        // failure message.
        assertEquals(path, route.getDestination(), screen.getClass());
        // A screen that finished itself but is still alive passes; only one already destroyed
        // fails.
        assertFalse(path, screen.isFinishing() && screen.isDestroyed());
        Bundle extras = screen.getIntent().getExtras();
        if (route.getParamsType() != null) {
            for (String key : route.getParamsType().keySet()) {
                // For each declared parameter with a non-null extra, some field of the screen must
                // equal that extra, which checks that the route's values were injected.
                if (extras != null && extras.get(key) != null) assertTrue(path + " " + key, holds(screen, extras.get(key)));
            }
        }
        opened.add(path);
        routeOf.put(screen, path);
        if (screen instanceof MainActivity) main = (MainActivity) screen;
        return screen;
    }

    private static boolean holds(Object screen, Object value) {
        // The search walks declared fields of every class from the screen's own up to, but not
        // including, Activity.
        for (Class<?> c = screen.getClass(); c != Activity.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                f.setAccessible(true);
                try {
                    // Objects.equals makes the match depend on the value's own equals method.
                    if (Objects.equals(f.get(screen), value)) return true;
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return false;
    }
}
