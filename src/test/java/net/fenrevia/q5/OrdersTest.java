/*
 * Drives the order screens under Robolectric against the server object and helpers inherited from
 * AppTest. Each test starts logged in. Screens that a tap would start are built by hand with the
 * intent the app would pass, and their results are fed back through the reflective result helper.
 * The three tests cover the order list with its filter and search, the detail screen with every
 * tab including an attachment download, and fee audit, revoke, delete and add with the total
 * checked in the server's store. The static helpers count rows, read texts, lay out lists and run
 * picker screens.
 */
package net.fenrevia.q5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;

import net.fenrevia.libroot.base.DisposableActivity;
import net.fenrevia.libroot.util.CacheManager;
import net.fenrevia.q5.activity.DestStationActivity;
import net.fenrevia.q5.activity.DialogFeeAdd;
import net.fenrevia.q5.activity.DialogFeeChange;
import net.fenrevia.q5.activity.DialogOrderChoose;
import net.fenrevia.q5.activity.DialogProduct;
import net.fenrevia.q5.activity.DialogVip;
import net.fenrevia.q5.activity.LoginActivity;
import net.fenrevia.q5.activity.MainActivity;
import net.fenrevia.q5.activity.OrderDetailActivity;
import net.fenrevia.q5.fragment.OrderAttachmentFragment;
import net.fenrevia.q5.fragment.OrderDetailDanFragment;
import net.fenrevia.q5.fragment.OrderDetailFragment;
import net.fenrevia.q5.fragment.OrderFeeFragment;
import net.fenrevia.q5.fragment.OrderProblemFragment;
import net.fenrevia.q5.fragment.OrderTrackFragment;
import net.fenrevia.q5.fragment.OrderListFragment;
import net.fenrevia.q5.model.pram.BnChoosePram;
import net.fenrevia.q5.model.resp.BnDest;
import net.fenrevia.q5.model.resp.BnOrderRespBean;
import net.fenrevia.q5.model.resp.BnProduct;
import net.fenrevia.q5.model.resp.BnVip;
import net.fenrevia.q5.viewmodel.OrderArDetailViewModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import androidx.lifecycle.ViewModelProviders;

/** Orders: the list and its filter, the order detail with its tabs, and the order's receivable fees. */
public class OrdersTest extends AppTest {

    /** A plain screen that hosts one fragment, as MainActivity hosts the order list. */
    public static class Host extends DisposableActivity {
        /**
         * Returns 0 and leaves the content to getContentView, which builds the view in code.
         */
        @Override
        protected int getLayoutId() {
            return 0;
        }

        @Override
        protected View getContentView() {
            // The frame takes the id R.id.frame, so a fragment can be placed into it by that id.
            FrameLayout frame = new FrameLayout(this);
            frame.setId(R.id.frame);
            return frame;
        }

        @Override
        protected void initTitle(TextView tvTitle) {
        }

        @Override
        protected void bindViewModel() {
        }
    }

    @Before
    public void logIn() throws Exception {
        // Clears the first-run flag, so the login screen does not show the first-run screen.
        CacheManager.getInstance().putBoolean("isFrist", false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.ck_Ag);
        type(login, R.id.etLoginUser, "admin");
        type(login, R.id.etLoginPass, "q5admin");
        click(login, R.id.btLoginCommit);
        // The main screen is only asked for by route, so once the route is seen the main screen is
        // opened directly.
        waitFor(() -> routes.asked("/zmrj/MainActivity"));
        MainScreenTest.openMain();        // it keeps the stand-in's simple tables
        // The main screen's loading is done once the simple tables are cached.
        waitFor(() -> !CacheManager.getInstance().getString("simpletab").isEmpty());
        // Clears the login's toasts, so later checks see only toasts raised by the test itself.
        ShadowToast.reset();
    }

    /**
     * Returns -1 when no adapter is attached yet. A wait for 0 rows is therefore not satisfied by
     * a list that has not loaded.
     */
    static int count(Activity activity, int id) {
        RecyclerView rv = activity.findViewById(id);
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /**
     * Same as the activity version, for a view such as a fragment's root.
     */
    static int count(View root, int id) {
        RecyclerView rv = root.findViewById(id);
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Hands a picker's result to the screen that asked for it. */
    static void result(Activity activity, int requestCode, Intent data) throws Exception {
        // onActivityResult is protected, so it is reached by reflection. The result code is always
        // RESULT_OK.
        Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        m.setAccessible(true);
        m.invoke(activity, requestCode, Activity.RESULT_OK, data);
        // Runs the work the screen posted to the main thread while it handled the result.
        ShadowLooper.idleMainLooper();
    }

    /** Lays the list out and returns the row at that position. */
    static View row(RecyclerView rv, int position) {
        // Rows exist only after a layout pass. The 1000 by 5000 area holds all rows of these short
        // lists, and findViewByPosition returns null for a row outside it.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 5000);
        return rv.getLayoutManager().findViewByPosition(position);
    }

    /** Waits for a picker's list, taps a row and hands the picker's result to the screen that asked for it. */
    static void pick(Activity picker, int position, Activity asker, int requestCode) throws Exception {
        // The destination picker keeps its rows in recyclerView and the other pickers in
        // rvSignLog. Waiting for more rows than the position makes sure the row exists; position 1
        // needs at least 2 rows.
        waitFor(() -> count(picker, picker instanceof DestStationActivity ? R.id.recyclerView : R.id.rvSignLog) > position);
        row(picker.findViewById(picker instanceof DestStationActivity ? R.id.recyclerView : R.id.rvSignLog), position).performClick();
        // A tapped row must close the picker, which leaves behind the result intent to forward.
        assertTrue(picker.isFinishing());
        result(asker, requestCode, shadowOf(picker).getResultIntent());
    }

    private OrderListFragment openList() {
        MainActivity main = MainScreenTest.openMain();
        ((TabLayout) main.findViewById(R.id.tlMain)).getTabAt(1).select();
        // Tab 1 is the order list. Idling lets the fragment transaction run before the fragment is
        // looked up.
        ShadowLooper.idleMainLooper();
        OrderListFragment list = (OrderListFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof OrderListFragment).findFirst().get();
        // The list starts with both orders in the store, 101 and 102.
        waitFor(() -> count(list.requireView(), R.id.rvSignLog) == 2);
        return list;
    }

    @Test
    public void orderListIsFilteredAndCanFindNothing() throws Exception {
        OrderListFragment list = openList();
        View root = list.requireView();
        RecyclerView rv = root.findViewById(R.id.rvSignLog);
        assertEquals("Q5SZ0000101", text(row(rv, 0), R.id.tv_num));
        assertEquals("DHL-EXP", text(row(rv, 0), R.id.tv_num_cus));

        // Tapping the filter only asks for the route. The filter screen is then built with the
        // list's current filter object.
        root.findViewById(R.id.lyChoose).performClick();
        assertTrue(routes.asked("/zmrj/DialogOrderChoose"));
        DialogOrderChoose choose = Robolectric.buildActivity(DialogOrderChoose.class, new Intent().putExtra("pram", list.getChoosePram())).setup().get();
        click(choose, R.id.tvProduct);
        assertTrue(routes.asked("/zmrj/DialogProduct"));
        // Request codes are 1002 for product, 1001 for member and 1003 for destination, each
        // handed back to the filter screen. Index 1, the second row, is taken in the product and
        // member lists.
        pick(Robolectric.buildActivity(DialogProduct.class).setup().get(), 1, choose, 1002);
        click(choose, R.id.tvVip);
        pick(Robolectric.buildActivity(DialogVip.class).setup().get(), 1, choose, 1001);
        click(choose, R.id.tvDest);
        DestStationActivity dest = Robolectric.buildActivity(DestStationActivity.class).setup().get();
        waitFor(() -> count(dest, R.id.recyclerView) == 3);
        // Typing a country narrows the three destinations, and the first remaining row is taken.
        type(dest, R.id.et_station, "德国");
        pick(dest, 0, choose, 1003);
        assertEquals("US-AIR", text(choose.getWindow().getDecorView(), R.id.tvProduct));
        click(choose, R.id.bt2);
        // bt2 confirms the filter. Its result goes to the list under request code 2000, and the
        // filtered list keeps only order 102.
        list.onActivityResult(2000, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        waitFor(() -> count(root, R.id.rvSignLog) == 1);
        assertEquals("Q5SZ0000102", text(row(rv, 0), R.id.tv_num));
        // A fresh filter screen starts from the list's current filter, so bt1 clears the choices
        // made above before bt2 applies the empty filter.
        DialogOrderChoose reset = Robolectric.buildActivity(DialogOrderChoose.class, new Intent().putExtra("pram", list.getChoosePram())).setup().get();
        click(reset, R.id.bt1);                                         // reset: every order again
        click(reset, R.id.bt2);
        list.onActivityResult(2000, Activity.RESULT_OK, shadowOf(reset).getResultIntent());
        waitFor(() -> count(root, R.id.rvSignLog) == 2);

        // a number that no order has: nothing found
        type(list.requireActivity(), R.id.etScanBill, "Q5SZ9999999");
        // btCopy runs the search for the typed number. No rows come back, and the empty view
        // becomes visible.
        click(list.requireActivity(), R.id.btCopy);
        waitFor(() -> count(root, R.id.rvSignLog) == 0);
        assertEquals(View.VISIBLE, root.findViewById(R.id.ivRefreshEmpty).getVisibility());
    }

    static View tab(OrderDetailActivity detail, Class<?> fragment) {
        // Takes the first fragment of that class. get() throws if that tab has never been created.
        return detail.getSupportFragmentManager().getFragments().stream().filter(fragment::isInstance).findFirst().get().requireView();
    }

    @Test
    public void orderDetailOpensFromTheListWithItsTabs() throws Exception {
        RecyclerView rv = openList().requireView().findViewById(R.id.rvSignLog);
        assertEquals("港前", text(row(rv, 0), R.id.tv_status2));
        // Tapping only asks for the route. The detail screen is then built with the first bean in
        // the adapter, the row that was tapped.
        row(rv, 0).performClick();
        assertTrue(routes.asked("/zmrj/OrderDetailActivity"));
        Object bean = ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().get(0);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("bean", (BnOrderRespBean) bean)).setup().get();
        View order = tab(detail, OrderDetailFragment.class);
        waitFor(() -> "Q5SZ0000101".equals(text(order, R.id.itemNo)));
        assertEquals("已出货", text(order, R.id.tvStatus));
        assertEquals("港前", text(order, R.id.tvStatus2));
        assertEquals("M10001/深圳华南电子有限公司", text(order, R.id.tvVip));

        click(detail, R.id.lyDan);
        View pieces = tab(detail, OrderDetailDanFragment.class);
        // The pieces tab counts as loaded when it shows 2 rows and the rounding text.
        waitFor(() -> count(pieces, R.id.rvSignLog) == 2 && "0.5进位".equals(text(pieces, R.id.tvPcsJin)));
        pieces.findViewById(R.id.lyChange).performClick();                  // a weight that is no number: refused
        Dialog weight = ShadowDialog.getLatestDialog();
        ((TextView) weight.findViewById(R.id.etReason)).setText(".");
        // A lone dot is not a number. Saving shows the amount message, and the dialog stays open.
        weight.findViewById(R.id.bt_save).performClick();
        assertEquals(detail.getString(R.string.input_amount), ShadowToast.getTextOfLatestToast());
        assertTrue(weight.isShowing());
        click(detail, R.id.lyFee);
        // The receivable total is 180.0, the same figure the fee test starts from.
        waitFor(() -> "180.0".equals(text(tab(detail, OrderFeeFragment.class), R.id.tvYs)));
        click(detail, R.id.lyTrack);
        View track = tab(detail, OrderTrackFragment.class);
        waitFor(() -> count(track, R.id.rvSignLog) == 2);
        assertEquals("1Z999AA10123456784", text(track, R.id.tvTransNo));
        click(detail, R.id.lyProblem);
        waitFor(() -> count(tab(detail, OrderProblemFragment.class), R.id.rvSignLog) == 1);

        // Downloads go under the public Downloads directory. Pointing it at the shadow external
        // storage lets the saved file be read back below.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());   // as on a device
        click(detail, R.id.lyFujian);
        RecyclerView files = tab(detail, OrderAttachmentFragment.class).findViewById(R.id.rvSignLog);
        // count is called on the list view itself; Android's findViewById also matches the view it
        // is called on when the ids are equal.
        waitFor(() -> count(files, R.id.rvSignLog) == 2);
        // The first tap downloads the file. The same button on a downloaded file opens it, as the
        // second tap below shows.
        row(files, 0).findViewById(R.id.itm_fujian_btn_1).performClick();
        waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
        // The file is saved in a Q5 folder under Downloads and named after the attachment.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Q5/invoice-101.txt");
        assertEquals("Invoice of Q5SZ0000101", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        assertEquals("发票", text(row(files, 0), R.id.itm_fujian_type));
        row(files, 0).findViewById(R.id.itm_fujian_btn_1).performClick();     // open it
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The file is opened through a content URI of the app's file provider, not through a file
        // path.
        assertEquals("content://net.fenrevia.q5.fileprovider/download/invoice-101.txt", open.getData().toString());

        // A new controller built from the detail intent is recreated, as on rotation. The order
        // has to load again from the intent's bean.
        ActivityController<OrderDetailActivity> turned = Robolectric.buildActivity(OrderDetailActivity.class, detail.getIntent()).setup();
        turned.recreate();                                                  // turned: the screen comes back with its order
        waitFor(() -> "Q5SZ0000101".equals(text(tab(turned.get(), OrderDetailFragment.class), R.id.itemNo)));
    }

    /**
     * Any id other than 101 gets order 102's number, state and product, so openOrder(7) also shows
     * Q5SZ0000102.
     */
    private OrderDetailActivity openOrder(int id) {
        BnOrderRespBean bean = new BnOrderRespBean();
        bean.setId(id);
        bean.setJobno(id == 101 ? "Q5SZ0000101" : "Q5SZ0000102");
        bean.setOrderState(id == 101 ? "DAED" : "TOPU");
        bean.setProductId(id == 101 ? 1 : 2);
        return Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("bean", bean)).setup().get();
    }

    @Test
    public void feesAreAuditedRevokedAndDeletedWithTheTotalRecomputed() throws Exception {
        OrderDetailActivity detail = openOrder(101);
        View root = detail.getWindow().getDecorView();
        click(detail, R.id.lyFee);
        // Accepts either the list holding both fees or the total being shown. The next wait then
        // insists on the total.
        waitFor(() -> count(root.findViewById(R.id.frame), R.id.rvSignLog) == 2 || text(root, R.id.tvYs).equals("180.0"));
        waitFor(() -> "180.0".equals(text(root, R.id.tvYs)));
        // Both the activity and this call go through ViewModelProviders.of(detail), so they share
        // the same view model instance.
        OrderArDetailViewModel fees = ViewModelProviders.of(detail).get(OrderArDetailViewModel.class);
        DialogFeeChange change = Robolectric.buildActivity(DialogFeeChange.class, new Intent().putExtra("id", 1).putExtra("orderId", 101)).setup().get();
        // Fee 1 loads with formula 150 and an empty price field.
        waitFor(() -> "150".equals(text(change.getWindow().getDecorView(), R.id.etGS)));
        assertEquals("", text(change.getWindow().getDecorView(), R.id.etPrice));   // a fee by the ticket has no price

        // Fee 2 is audited, a delete is refused while it is audited, the audit is revoked, and
        // then the delete goes through.
        fees.audit(101, 2);
        waitFor(() -> "审核成功".equals(ShadowToast.getTextOfLatestToast()));
        fees.loadDetail(101, 2);          // an audited fee can't be deleted: the server's refusal is shown
        waitFor(() -> "费用已审核，不能删除".equals(ShadowToast.getTextOfLatestToast()));
        fees.cancelAudit(101, 2);
        waitFor(() -> "撤销审核成功".equals(ShadowToast.getTextOfLatestToast()));
        fees.loadDetail(101, 2);
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // The total drops from 180.0 to 150.0, so fee 2 was worth 30. Fee 1, at 150, is the only
        // fee left in the store.
        waitFor(() -> "150.0".equals(text(root, R.id.tvYs)));
        assertEquals(1, server.find("orders", "id", 101).getJSONArray("fees").size());
        assertEquals(150.0, server.find("orders", "id", 101).getDoubleValue("arTotalCharge"), 0.001);

        // Adds two fees: 20 in the currency of row 0 and 5 in the currency of row 1. The list
        // later shows them as CNY and USD.
        addFee(detail, "20", 0);
        addFee(detail, "5", 1);
        DialogFeeAdd wrong = openFeeAdd(detail, 0);                         // a formula that can't be worked out: nothing saved
        // A formula ending in an operator cannot be worked out. The save is refused with the
        // amount message, and the screen stays open.
        type(wrong, R.id.etGS, "20*");
        click(wrong, R.id.bt2);
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        assertFalse(wrong.isFinishing());
        RecyclerView rv = tab(detail, OrderFeeFragment.class).findViewById(R.id.rvSignLog);
        // Three rows: the remaining fee 1 first, then the two added fees in the order they were
        // added.
        waitFor(() -> count(rv, R.id.rvSignLog) == 3);
        assertEquals("运费：20.0CNY", text(row(rv, 1), R.id.tv_order_fee_name));
        assertEquals("运费：5.0USD", text(row(rv, 2), R.id.tv_order_fee_name));
    }

    /** Adds a fee of the first fee item with the currency at that row of the picker, in the stand-in's units. */
    private static void addFee(OrderDetailActivity detail, String amount, int currency) throws Exception {
        DialogFeeAdd add = openFeeAdd(detail, currency);
        type(add, R.id.etGS, amount);
        click(add, R.id.bt2);
        // The add screen closes only after the server accepts the fee.
        waitFor(add::isFinishing);
        // Delivers request code 1001 with no data to the detail screen, which the detail screen
        // receives in place of the closed screen's own result.
        result(detail, 1001, null);
    }

    private static DialogFeeAdd openFeeAdd(OrderDetailActivity detail, int currency) throws Exception {
        click(detail, R.id.tvAdd);
        // Takes the screen that the tap on tvAdd started.
        DialogFeeAdd add = (DialogFeeAdd) openStarted();
        // A new fee defaults to unit 票 and currency 人民币 before anything is chosen.
        assertEquals("票", text(add.getWindow().getDecorView(), R.id.tvUnit));
        assertEquals("人民币", text(add.getWindow().getDecorView(), R.id.tvMoneyUnit));
        // The fee items load asynchronously, and the item dialog opened next lists them.
        waitFor(() -> !add.getKemuList().isEmpty());
        click(add, R.id.tvKemu);
        // Takes fee item row 0 in the item dialog, then the requested row in the currency dialog.
        row(ShadowDialog.getLatestDialog().findViewById(R.id.rvSignLog), 0).performClick();
        click(add, R.id.tvMoneyUnit);
        row(ShadowDialog.getLatestDialog().findViewById(R.id.rvSignLog), currency).performClick();
        return add;
    }
}
