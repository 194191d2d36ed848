/*
 * Drives the warehouse scanning screens under Robolectric: each test logs in, opens screens, feeds
 * codes through the shared scan hub as the PDA scanner would, then checks text fields, list row
 * counts, the latest toast and the sounds played. Screens opened through open are kept in opened
 * and torn down after each test, so no earlier screen still receives scans. Pickers for batches
 * and boards are opened directly and their results passed back by deliver, while navigation itself
 * is only checked through routes.asked. Reflection reaches SoundPlayer's static pool and the
 * protected Activity.onActivityResult.
 */
package net.fenrevia.q5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.gprinter.utils.PortManager;

import net.fenrevia.libroot.http.ApiClient;
import net.fenrevia.libroot.util.CacheManager;
import net.fenrevia.q5.activity.BagActivity;
import net.fenrevia.q5.activity.GoodsInActivity;
import net.fenrevia.q5.activity.GoodsOutActivity;
import net.fenrevia.q5.activity.GoodsPiciActivity;
import net.fenrevia.q5.activity.InKuActivity;
import net.fenrevia.q5.activity.MainActivity;
import net.fenrevia.q5.activity.PlateActivity;
import net.fenrevia.q5.activity.PlateNoActivity;
import net.fenrevia.q5.activity.RootScanActivity;
import net.fenrevia.q5.activity.TestActivity;
import net.fenrevia.q5.ble.BlueSearchActivity;
import net.fenrevia.q5.viewmodel.BagViewModel;
import net.fenrevia.scanninglibrary.SoundPlayer;
import net.fenrevia.scanninglibrary.TestScanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** Warehouse scanning: the screens driven by the scanner, against the stand-in server's store. */
public class WarehouseTest extends AppTest {

    /**
     * Runs before every test; waitFor holds until the logged-in site with id 1 is loaded, so
     * screens opened afterwards see it.
     */
    @Before
    public void logIn() {
        MainScreenTest.logIn(this, "10000", "admin", "q5admin");
        waitFor(() -> ApiClient.getInfoSite() != null && ApiClient.getInfoSite().getSiteId() == 1);
        // The empty list is replaced once MainActivity has run; palletScanAndClose waits for the
        // stored tables to name bas_goods_type.
        CacheManager.getInstance().putString("simpletab", "[]");   // MainActivity loads the simple tables
    }

    /**
     * JUnit 4 makes a new instance per test, so this list starts empty for each test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Opens a screen; it is closed after the test (the scanner's hub is shared by every open screen). */
    private <T extends Activity> T open(Class<T> screen) {
        // setup() takes the screen through creation to resumed and visible, so its views and scan
        // listener are ready.
        ActivityController<T> c = Robolectric.buildActivity(screen).setup();
        opened.add(c);
        return c.get();
    }

    @After
    public void closeScreens() {
        // Only screens opened through open are closed here; tests that build controllers by hand
        // also destroy them by hand.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    /** A code from the PDA scanner, handed on as MainActivity.ScanResultCallback does. */
    private static void scan(String code) {
        AppContext.ScanEventHub.postScanResult(code);
        // Idling the main looper runs whatever the screen posted in reaction to the scan, so the
        // test can assert right after this call returns.
        ShadowLooper.idleMainLooper();
    }

    /**
     * soundPool is a private static field, hence get(null); the shadow keeps every resource played
     * until clearPlayed.
     */
    private static boolean played(int rawId) throws Exception {
        Field f = SoundPlayer.class.getDeclaredField("soundPool");
        f.setAccessible(true);
        return shadowOf((SoundPool) f.get(null)).wasResourcePlayed(rawId);
    }

    /**
     * Clearing before a check means a later played() result comes only from the scans made after
     * it.
     */
    private static void clearSounds() throws Exception {
        Field f = SoundPlayer.class.getDeclaredField("soundPool");
        f.setAccessible(true);
        shadowOf((SoundPool) f.get(null)).clearPlayed();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int rows(Activity a, int id) {
        // Assumes the list has an adapter set; getAdapter() would be null otherwise and this would
        // throw.
        return ((RecyclerView) a.findViewById(id)).getAdapter().getItemCount();
    }

    /** Hands a picker's result to the screen that asked for it (ARouter has no route tables here). */
    private static void deliver(Activity to, int requestCode, Activity from) throws Exception {
        // onActivityResult is protected, so it is reached by reflection; invoke still dispatches
        // to the screen's own override with the picker's result code and intent.
        Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        m.setAccessible(true);
        m.invoke(to, requestCode, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private static boolean toast(String text) {
        // Only the latest toast is compared, so inside waitFor this passes once the expected
        // message is the newest one; with no toast yet it is false.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goodsInWeighsAndMeasuresAScannedPiece() throws Exception {
        GoodsInActivity in = open(GoodsInActivity.class);
        // The trailing line break is dropped, as the next assertion expects, and focus moves on to
        // the weight field.
        scan("Q500000001-001\r\n");
        assertEquals("Q500000001-001", text(in, R.id.etScanBill));
        assertTrue(in.findViewById(R.id.etWeig).isFocused());
        type(in, R.id.etWeig, "3.5");
        type(in, R.id.etLong, "30");
        type(in, R.id.etWidth, "20");
        type(in, R.id.etHeight, "10");
        click(in, R.id.bt_1);
        // One log row, the success sound and the cleared bill and weight fields show the piece was
        // accepted and the form reset for the next scan.
        waitFor(() -> rows(in, R.id.rvSignLog) == 1);
        assertTrue(played(R.raw.scanok));
        assertEquals("", text(in, R.id.etScanBill));
        assertEquals("", text(in, R.id.etWeig));
    }

    @Test
    public void goodsInRefusals() throws Exception {
        GoodsInActivity in = open(GoodsInActivity.class);
        // empty or zero weight / size: refused by the app, nothing sent
        scan("Q500000002-001");
        // Nothing is typed yet, so the weight prompt comes first; with weight 2 and length 0 the
        // length prompt follows, and neither reaches the server, so the log stays empty.
        click(in, R.id.bt_1);
        assertEquals("请输入重量(kg)", ShadowToast.getTextOfLatestToast());
        type(in, R.id.etWeig, "2");
        type(in, R.id.etLong, "0");
        click(in, R.id.bt_1);
        assertEquals("请输入长(cm)", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(in, R.id.rvSignLog));

        // unknown number: refused by the server, message and error sound
        in.findViewById(R.id.etScanBill).requestFocus();
        scan("Q599999999-001");
        type(in, R.id.etWeig, "2");
        type(in, R.id.etLong, "1");
        type(in, R.id.etWidth, "1");
        type(in, R.id.etHeight, "1");
        click(in, R.id.bt_1);
        waitFor(() -> toast("单号不存在：Q599999999-001"));
        assertTrue(played(R.raw.scan_wav_error));

        // a piece already in: refused
        in.findViewById(R.id.etScanBill).requestFocus();
        scan("Q500000003-001");
        type(in, R.id.etWeig, "2");
        type(in, R.id.etLong, "1");
        type(in, R.id.etWidth, "1");
        type(in, R.id.etHeight, "1");
        click(in, R.id.bt_1);
        waitFor(() -> toast("已入货，不能重复入货：Q500000003-001"));
        assertEquals(0, rows(in, R.id.rvSignLog));
    }

    @Test
    public void cameraScanFillsGoodsIn() throws Exception {
        // With this property set, RootScanActivity finishes at once; its result, delivered under
        // request code 1012, fills the bill field. The finally block clears it so later tests do
        // not see it.
        System.setProperty("q5.scan.code", "Q500000002-002");
        try {
            RootScanActivity camera = open(RootScanActivity.class);
            assertTrue(camera.isFinishing());
            GoodsInActivity in = open(GoodsInActivity.class);
            deliver(in, 1012, camera);
            assertEquals("Q500000002-002", text(in, R.id.etScanBill));
        } finally {
            System.clearProperty("q5.scan.code");
        }
    }

    @Test
    public void intoStorageByScanner() throws Exception {
        InKuActivity ku = open(InKuActivity.class);
        // Focus is put on the bill field before scanning; the accepted scan gives one row with one
        // ticket and two pieces.
        ku.findViewById(R.id.etScanBill).requestFocus();
        scan("Q500000003,REF0003");
        waitFor(() -> rows(ku, R.id.rvSignLog) == 1);
        assertEquals("票数：1", text(ku, R.id.tvTotal1));
        assertEquals("件数：2", text(ku, R.id.tvTotal2));
        assertTrue(played(R.raw.scanok));

        // again: the server answers it is stored already; the record shows with the error sound
        clearSounds();
        // A repeat is not refused outright: it adds a second row, marked by the error sound.
        scan("Q500000003");
        waitFor(() -> rows(ku, R.id.rvSignLog) == 2);
        assertTrue(played(R.raw.scan_wav_error));

        // not weighed in yet, unknown, malformed: refused
        scan("Q500000002");
        waitFor(() -> toast("未入货，不能入库：Q500000002"));
        scan("Q599999999");
        waitFor(() -> toast("单号不存在：Q599999999"));
        scan("XYZ");
        waitFor(() -> toast("运单号格式不正确：XYZ"));
        // The three refused scans added no rows, so the count is still the two from above.
        assertEquals(2, rows(ku, R.id.rvSignLog));
    }

    @Test
    public void goodsOutIntoABatchThenSend() throws Exception {
        GoodsOutActivity out = open(GoodsOutActivity.class);
        // no batch chosen yet: refused by the app
        scan("Q500000004-001");
        // Without a batch the scan is refused locally; the click on tvPici only records the picker
        // route.
        assertEquals("请先选择批次", ShadowToast.getTextOfLatestToast());
        click(out, R.id.tvPici);
        assertTrue(routes.asked("/zmrj/GoodsPiciActivity"));

        GoodsPiciActivity picker = open(GoodsPiciActivity.class);
        RecyclerView list = picker.findViewById(R.id.rvSignLog);
        // The picker loads two batches; agent and channel names are joined with a slash.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("DHL", picker.getPiciList().get(0).getDeliveryAgentNames());
        assertEquals("DHL快递/DHL经济", picker.getPiciList().get(0).getDeliveryChannelNames());
        // Robolectric lays out no rows until the list is measured and laid out, so getChildAt(0)
        // would otherwise be null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).findViewById(R.id.ly11).performClick();
        assertTrue(picker.isFinishing());
        // The picker has finished with its result set, which deliver passes to the goods-out
        // screen under the code it expects.
        deliver(out, 0x3f6, picker);
        assertEquals("DA0001", text(out, R.id.tvPici));

        scan("Q500000004-001");
        waitFor(() -> rows(out, R.id.rvSignLog) == 1);
        // The accepted piece is counted as one.
        assertEquals("件数：1", text(out, R.id.tvTotalPs));

        // already loaded, other agent, not stored: refused with the error sound
        clearSounds();
        scan("Q500000004-001");
        waitFor(() -> toast("已出货扫描，不能重复扫描：Q500000004"));
        assertTrue(played(R.raw.scan_wav_error));
        scan("Q500000006-001");
        waitFor(() -> toast("代理不符，不能装入批次 DA0001"));
        scan("Q500000001-002");
        waitFor(() -> toast("未入库，不能出货：Q500000001"));

        // Sending the batch empties the list and clears the batch label, so a second send is
        // refused for lack of a batch.
        click(out, R.id.tvOut);
        waitFor(() -> rows(out, R.id.rvSignLog) == 0);
        assertEquals("", text(out, R.id.tvPici));
        click(out, R.id.tvOut);
        waitFor(() -> toast("请先选择批次"));
    }

    @Test
    public void palletScanAndClose() throws Exception {
        // Built by hand rather than through open and destroyed once the simple tables, including
        // bas_goods_type, are cached.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();   // it keeps the simple tables
        waitFor(() -> CacheManager.getInstance().getString("simpletab").contains("bas_goods_type"));
        main.pause().stop().destroy();
        PlateActivity plate = open(PlateActivity.class);
        scan("Q500000008-001");
        // No board is picked yet, so the scan is refused locally.
        assertEquals("请先选择板", ShadowToast.getTextOfLatestToast());

        PlateNoActivity picker = open(PlateNoActivity.class);
        RecyclerView list = picker.findViewById(R.id.rvSignLog);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("DHL美国板", picker.getBoardList().get(0).getBoardRuleName());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).findViewById(R.id.ly_item).performClick();
        // The chosen board's number and its goods-type names now show on the plate screen.
        deliver(plate, 1014, picker);
        assertEquals("BD0001", text(plate, R.id.tvBan));
        assertEquals("包裹/普货", plate.getBoard().getGoodsTypeNames());     // in the board's order

        scan("Q500000008-001");
        waitFor(() -> rows(plate, R.id.rvSignLog) == 1);
        assertTrue(played(R.raw.scanok));
        scan("Q500000005-001");
        waitFor(() -> rows(plate, R.id.rvSignLog) == 2);
        RecyclerView scans = plate.findViewById(R.id.rvSignLog);
        scans.measure(0, 0);
        scans.layout(0, 0, 1000, 2000);
        // Both accepted rows show their board number once the list is laid out.
        for (int i = 0; i < 2; i++) assertTrue(scans.getChildAt(i).findViewById(R.id.Plate_number).isShown());

        // over the board's weight, other agent, already on it: refused
        scan("Q500000007-001");
        waitFor(() -> toast("超过板最大重量：100"));
        scan("Q500000006-001");
        waitFor(() -> toast("不符合打板规则：Q500000006-001"));
        scan("Q500000008-001");
        waitFor(() -> toast("已打板或装袋，不能重复扫描：Q500000008-001"));
        // The repeat scan on the board is the one that ends with the error sound.
        assertTrue(played(R.raw.scan_wav_error));

        // tvRight asks for confirmation in a dialog before closing the board.
        click(plate, R.id.tvRight);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // the screen's 确定 stands on the negative button
        // Closing empties the list and clears the board label.
        waitFor(() -> rows(plate, R.id.rvSignLog) == 0 && "".equals(text(plate, R.id.tvBan)));
        scan("Q500000005-001");                                             // the closed board is no longer picked
        assertEquals("请先选择板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void baggingBySortingRuleThenCloseAndPrintTheLabel() throws Exception {
        // Bluetooth is enabled and a printer address saved so the screen can connect;
        // PortManager.SENT is static and is cleared so only this test's print jobs are counted.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        CacheManager.getInstance().putString(BlueSearchActivity.T_MAC_KEY, "00:11:22:33:44:55");
        PortManager.SENT.clear();
        BagActivity bag = open(BagActivity.class);
        ((CheckBox) bag.findViewById(R.id.ckPrint)).setChecked(true);
        // The print checkbox is ticked and the test waits for the printer connection before any
        // bag is scanned.
        waitFor(bag::getPrinterConnected);
        click(bag, R.id.tvShut);
        // Closing with no bag scanned is refused; an unknown bag number is refused by the server.
        assertEquals("请扫描或输入袋号", ShadowToast.getTextOfLatestToast());
        scan("BAG9999");
        waitFor(() -> toast("袋号不存在"));

        // The activity-scoped view model is read later for its bag scans and label PDFs.
        BagViewModel vm = ViewModelProviders.of(bag).get(BagViewModel.class);
        scan("BAG0001");
        // The bag is open only after its rule, bag type and scan list have all loaded; focus then
        // moves to the waybill field.
        waitFor(() -> "美国-DHL".equals(text(bag, R.id.tvRule)) && "编织袋".equals(text(bag, R.id.tvTypeTx)) && vm.getBagScans().getValue() != null);
        assertTrue(bag.findViewById(R.id.etScanNo).isFocused());
        // The padded lower-case number is still accepted as the first ticket.
        scan(" q500000009 ");
        waitFor(() -> rows(bag, R.id.rvList) == 1);
        assertEquals("票数：1", text(bag, R.id.tvTotalPs));

        // other sorting rule, repeat: refused, listed with the error sound; malformed number: refused
        clearSounds();
        scan("Q500000006");
        waitFor(() -> rows(bag, R.id.rvList) == 2);
        assertTrue(played(R.raw.scan_wav_error));
        scan("Q500000009");
        waitFor(() -> rows(bag, R.id.rvList) == 3);
        // Refused scans are still listed (rows 2 and 3), but the ticket count stays at one.
        assertEquals("票数：1", text(bag, R.id.tvTotalPs));
        scan("12345");
        waitFor(() -> toast("单号不符合规则：12345"));
        // a closed bag after it: waybills no longer go into the open one, until it is scanned again
        bag.findViewById(R.id.etScanBag).requestFocus();
        // Scanning a closed bag is refused and leaves no bag open, so a waybill scan asks for a
        // bag again until BAG0001 is scanned.
        scan("BAG0002");
        waitFor(() -> toast("袋已关闭"));
        bag.findViewById(R.id.etScanNo).requestFocus();
        scan("Q500000009");
        waitFor(() -> toast("请扫描或输入袋号"));
        bag.findViewById(R.id.etScanBag).requestFocus();
        scan("BAG0001");
        waitFor(() -> bag.findViewById(R.id.tvShut).getVisibility() == View.VISIBLE);

        // Showing the rule reveals the agent line before the bag is closed.
        click(bag, R.id.lyRuleShow);
        assertEquals("代理：DHL", text(bag, R.id.tvDailiTx));
        click(bag, R.id.tvShut);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> PortManager.SENT.size() == 1);
        // The PDF is MIME base64; decoding as ISO-8859-1 maps each byte to one character, so its
        // text can be searched.
        String pdf = new String(Base64.getMimeDecoder().decode(vm.getPdfList().getValue().get(0)), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.contains("dabagNo: BAG0001"));
        // After closing and printing, the bag field is cleared and the closed bag cannot be
        // scanned again.
        assertEquals("", text(bag, R.id.etScanBag));
        scan("BAG0001");
        waitFor(() -> toast("袋已关闭"));
    }

    @Test
    public void testScreensShowWhatIsScanned() {
        // the PDA's broadcast, as a Honeywell EDA device sends it
        ShadowBuild.setModel("EDA51");
        ActivityController<TestScanActivity> c = Robolectric.buildActivity(TestScanActivity.class).setup();
        Intent broadcast = new Intent("com.honeywell.testbroadcast");
        broadcast.putExtra("data", "Q500%000001");
        RuntimeEnvironment.getApplication().sendBroadcast(broadcast);
        ShadowLooper.idleMainLooper();
        // The screen shows the broadcast data with the percent sign removed, and toasts the same
        // text.
        assertEquals("Q500000001", ((EditText) c.get().findViewById(R.id.editText)).getText().toString());
        assertEquals("Q500000001", ShadowToast.getTextOfLatestToast());
        // Destroyed by hand because it was not opened through open.
        c.destroy();

        TestActivity test = open(TestActivity.class);
        assertEquals("测试", text(test, R.id.librootToolbarTitle));
        click(test, R.id.layout_query);
        // Clicking layout_query only shows a toast and leaves the screen open.
        assertEquals("2", ShadowToast.getTextOfLatestToast());
        assertFalse(test.isFinishing());
    }
}
