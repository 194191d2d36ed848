/*
 * Drives the pick-up screens under Robolectric against the server object's tables inherited from
 * AppTest. Each test logs in and creates any bills it needs directly in the store through bill().
 * It opens screens by hand with the intents the app would pass and feeds picker results back by
 * reflection. It then checks state changes in the store and on screen. Every opened screen is
 * recorded and taken down after the test. settle advances the main looper clock while waiting,
 * because the lists only load after their refresh animation.
 */
package net.fenrevia.q5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import net.fenrevia.libroot.http.ApiClient;
import net.fenrevia.libroot.util.CacheManager;
import net.fenrevia.q5.activity.DialogDPUser;
import net.fenrevia.q5.activity.DialogPickAddr;
import net.fenrevia.q5.activity.DialogPickMesImg;
import net.fenrevia.q5.activity.DialogPickMesImgAdd;
import net.fenrevia.q5.activity.DialogPickMesOrder;
import net.fenrevia.q5.activity.DialogVip;
import net.fenrevia.q5.activity.PickActivity;
import net.fenrevia.q5.activity.PickBillDetailActivity;
import net.fenrevia.q5.activity.PickMesActivity;
import net.fenrevia.q5.activity.PickMesDetailActivity;
import net.fenrevia.q5.activity.PickbillCreateActivity;
import net.fenrevia.q5.activity.ShowActivity;
import net.fenrevia.q5.fragment.PickDispatchFragment;
import net.fenrevia.q5.fragment.PickLogFragment;
import net.fenrevia.q5.fragment.PickLogFragment2;
import net.fenrevia.q5.fragment.PickReceiveFragment;
import net.fenrevia.q5.fragment.PickMesFragment;
import net.fenrevia.q5.model.resp.BnAddr;
import net.fenrevia.q5.model.resp.BnDPUser;
import net.fenrevia.q5.model.resp.BnPickOrderDetailResp;
import net.fenrevia.q5.model.resp.BnPickOrderRespBean;
import net.fenrevia.q5.model.pram.BnTransPram;
import net.fenrevia.q5.util.MapLauncher;
import net.fenrevia.q5.viewmodel.PickOrderViewModel;
import net.fenrevia.q5.viewmodel.PickOrderViewModel2;
import net.fenrevia.q5.viewmodel.PickOrderViewModel3;
import net.fenrevia.q5.viewmodel.PickOrderViewModel4;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Pick-up: station dispatch, pick-up bills, courier tasks and photos, against the stand-in's store. */
public class PickupTest extends AppTest {

    @Before
    public void logIn() {
        // Logs in and then waits until the login's site is site 1.
        MainScreenTest.logIn(this, "10000", "admin", "q5admin");
        waitFor(() -> ApiClient.getInfoSite() != null && ApiClient.getInfoSite().getSiteId() == 1);
        // Set before any screen opens. createAndEditPickBill overwrites it with a table of its
        // own.
        CacheManager.getInstance().putString("simpletab", "[]");   // MainActivity loads the simple tables
    }

    /**
     * Controllers of every screen a test opens, in opening order, for tear-down.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume, so it is on screen when
        // returned.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        opened.add(c);
        return c.get();
    }

    @After
    public void closeScreens() {
        // Takes every opened screen through pause, stop and destroy, so none stays resumed into
        // the next test.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    /** A bill of the store in the given state (a copy of bill 1), with a task for user 1 when it is assigned. */
    private static int bill(String state) {
        JSONObject b = (JSONObject) server.find("pkbills", "id", 1).clone();
        int id = 100;                                             // above every bill's and task's id
        for (String t : new String[]{"pkbills", "pkTasks"})
            for (Object o : server.table(t)) id = Math.max(id, ((JSONObject) o).getIntValue("id") + 1);
        b.put("id", id);
        b.put("pkbillId", id);
        // Bill numbers are PK9 followed by the id, for example PK9102, which is what billNo
        // matches.
        b.put("pkbillNo", "PK9" + id);
        b.put("pkbillState", state);
        // Starts with no orders, whatever bill 1 carries.
        b.put("orders", new com.alibaba.fastjson.JSONArray());
        server.table("pkbills").add(b);
        // A bill waiting for dispatch has no courier. Any other state also gets a task in the same
        // state for user 1, and the bill is marked as assigned to user 1.
        if (!"TODISPATCH".equals(state)) {
            JSONObject t = new JSONObject();
            t.put("id", id + 1);
            t.put("pkbillId", id);
            t.put("pkUserId", 1);
            t.put("pkbillTaskState", state);
            server.table("pkTasks").add(t);
            b.put("pkUserId", 1);
            b.put("pkUserName", "管理员");
        }
        return id;
    }

    private static String state(int id) {
        return server.find("pkbills", "id", id).getString("pkbillState");
    }

    private static String taskState(int id) {
        // Looked up by the bill's id, since the task's own id is one higher.
        return server.find("pkTasks", "pkbillId", id).getString("pkbillTaskState");
    }

    private static BnPickOrderRespBean bean(int id) {
        BnPickOrderRespBean b = new BnPickOrderRespBean();
        b.setId(id);
        // Sets both id fields to the same value, matching the record that bill() creates.
        b.setPkbillId(id);
        return b;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static <F extends Fragment> F fragment(FragmentActivity a, Class<F> type) {
        // Returns the first fragment of the type, or fails with an error naming the type.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static boolean toast(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    private static void result(Activity to, int requestCode, int resultCode, Intent data) throws Exception {
        // onActivityResult is protected, so it is reached by reflection.
        Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        m.setAccessible(true);
        m.invoke(to, requestCode, resultCode, data);
        // Runs the work posted while the result was handled.
        ShadowLooper.idleMainLooper();
    }
    /** waitFor with the clock running: the lists' pull-to-refresh animates before it loads. */
    private static void settle(BooleanSupplier condition) {
        waitFor(() -> {
            // Each poll moves the main looper clock 50 ms forward, so delayed work such as the
            // refresh animation eventually runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    private static int at(RecyclerView list, Predicate<Object> row) {
        // Assumes a BaseQuickAdapter. Returns the index of the first matching item, or -1 when no
        // item matches.
        List<?> data = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        for (int i = 0; i < data.size(); i++) if (row.test(data.get(i))) return i;
        return -1;
    }

    private static Predicate<Object> billNo(int id) {
        return b -> ("PK9" + id).equals(((BnPickOrderRespBean) b).getPkbillNo());
    }

    /** The row's view, the list laid out as on a screen. */
    private static View row(RecyclerView list, int position) {
        // Scrolling first brings a far row into the laid-out area. If the row still is not laid
        // out, its holder is null and this call fails.
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Confirms the screen's question (its 确定 stands on the negative button). */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work the button's handler posted.
        ShadowLooper.idleMainLooper();
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** A picture as PictureSelector hands it back. */
    private static Intent picture(String name) throws Exception {
        // Creates a temporary file holding four fixed bytes, with the given name as the file
        // suffix.
        File f = File.createTempFile("q5-pick", name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        LocalMedia m = new LocalMedia();
        m.setPath(f.getPath());
        // Path and compressed path are the same file, so the upload sends it whichever one the
        // screen prefers.
        m.setCompressPath(f.getPath());
        m.setFileName(name);
        // Packs the list into an intent the way the picker returns it, for result() with
        // CHOOSE_REQUEST.
        return PictureSelector.putIntentResult(new ArrayList<>(Arrays.asList(m)));
    }

    @Test
    public void stationDispatchAssignsUnassignsAndCancels() throws Exception {
        int id = bill("TODISPATCH");
        PickActivity a = open(PickActivity.class, new Intent());
        RecyclerView waiting = fragment(a, PickDispatchFragment.class).getView().findViewById(R.id.rvSignLog);
        settle(() -> at(waiting, billNo(id)) >= 0);
        row(waiting, at(waiting, billNo(id))).findViewById(R.id.btn_upload_txt).performClick();
        // The tap only requests the driver picker, which is then built by hand with the bill's id.
        DialogDPUser pick = open(DialogDPUser.class, new Intent().putExtra("id", id));
        RecyclerView drivers = pick.findViewById(R.id.rvSignLog);
        Predicate<Object> wang = d -> ((BnDPUser) d).getPkUserId() == 2;
        settle(() -> at(drivers, wang) >= 0);
        row(drivers, at(drivers, wang)).performClick();
        // Request code 1004 carries the chosen driver back. The bill then moves to TORECEIVE and
        // takes the driver's name.
        result(a, 1004, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        waitFor(() -> "TORECEIVE".equals(state(id)));
        assertEquals("快递员小王", server.find("pkbills", "id", id).getString("pkUserName"));
        // cancel the assignment from the awaiting-receipt tab
        click(a, R.id.lyWJ);
        RecyclerView assigned = fragment(a, PickReceiveFragment.class).getView().findViewById(R.id.rvSignLog);
        settle(() -> at(assigned, billNo(id)) >= 0);
        // On the awaiting-receipt tab, this button plus confirm cancels the assignment, and the
        // bill returns to TODISPATCH.
        row(assigned, at(assigned, billNo(id))).findViewById(R.id.btn_immediately_arrival).performClick();
        confirm();
        waitFor(() -> "TODISPATCH".equals(state(id)));
        // cancel the pick-up
        click(a, R.id.lyDP);
        settle(() -> at(waiting, billNo(id)) >= 0);
        // On the waiting tab, this button plus confirm cancels the bill itself, which ends in
        // CANCELEN.
        row(waiting, at(waiting, billNo(id))).findViewById(R.id.btn_immediately_take).performClick();
        confirm();
        waitFor(() -> "CANCELEN".equals(state(id)));
        // the picked-up tab lists the seeded picked-up bill
        click(a, R.id.lyAQ);
        RecyclerView picked = fragment(a, PickLogFragment2.class).getView().findViewById(R.id.rvSignLog);
        // PK100005 is a bill already in the store, not one made by bill().
        settle(() -> at(picked, b -> "PK100005".equals(((BnPickOrderRespBean) b).getPkbillNo())) >= 0);
    }

    @Test
    public void createAndEditPickBill() throws Exception {
        // Caches the product and simple tables the create screen reads, each with a single entry.
        CacheManager.getInstance().putString("producttab", "[{\"id\":1,\"productCode\":\"PK-STD\"}]");
        CacheManager.getInstance().putString("simpletab", "[{\"tableName\":\"bas_customs_type\",\"dtls\":[{\"fieldNo\":\"OTHER\",\"fieldName\":\"其他\"}]}]");
        PickbillCreateActivity c = open(PickbillCreateActivity.class, new Intent());
        click(c, R.id.tvSave2);                                   // no member chosen: refused by the app
        assertTrue(toast(c.getString(R.string.not_find_vip)));
        DialogVip vips = open(DialogVip.class, new Intent());   // the member picker: the company's five members
        RecyclerView members = vips.findViewById(R.id.rvSignLog);
        // The picker lists five members. The first is taken, and its result intent is reused for
        // the second bill.
        waitFor(() -> members.getAdapter().getItemCount() == 5);
        row(members, 0).performClick();
        Intent member = shadowOf(vips).getResultIntent();
        result(c, 1001, Activity.RESULT_OK, member);
        type(c, R.id.tvCom, "优品宝安仓");
        type(c, R.id.etConnect, "赵六");
        type(c, R.id.etTel, "13900000006");
        type(c, R.id.etAddr, "深圳市宝安区6号");
        click(c, R.id.btSaveAddr);                                // saved as the member's address
        // Waits until the new address reaches the store.
        waitFor(() -> server.find("pkAddrs", "pkName", "赵六") != null);
        // the saved addresses: pin the new one first, then take it
        DialogPickAddr addrs = open(DialogPickAddr.class, new Intent().putExtra("id", 101));
        RecyclerView list = addrs.findViewById(R.id.rvSignLog);
        Predicate<Object> zhao = x -> "赵六".equals(((BnAddr) x).getPkName());
        // The new address appears among the three saved addresses, but not yet first.
        settle(() -> at(list, zhao) > 0);
        assertEquals(3, list.getAdapter().getItemCount());
        // ly_type pins the address, and the list reloads with it at index 0.
        row(list, at(list, zhao)).findViewById(R.id.ly_type).performClick();
        settle(() -> at(list, zhao) == 0);
        row(list, 0).performClick();
        Intent address = shadowOf(addrs).getResultIntent();
        // Request codes are 1000 for the address, 1001 for the member and CHOOSE_REQUEST for the
        // photo.
        result(c, 1000, Activity.RESULT_OK, address);
        type(c, R.id.etPcs, "2");
        result(c, PictureConfig.CHOOSE_REQUEST, Activity.RESULT_OK, picture("c.jpg"));
        click(c, R.id.tvSave2);
        waitFor(() -> toast(c.getString(R.string.text_message_login_success)));   // saved: the form is reset
        // The new bill is found in the store by its contact. It waits for dispatch, with 2 pieces
        // as typed.
        JSONObject made = server.find("pkbills", "pkName", "赵六");
        assertEquals("TODISPATCH", made.getString("pkbillState"));
        assertEquals(2, made.getIntValue("apptPcs"));
        // a second bill made on the same screen carries only its own photo
        JSONArray bills = server.table("pkbills");
        // Number of bills before the second save, so the new bill sits at index n.
        int n = bills.size();
        // Member and address are given again because saving reset the form.
        result(c, 1001, Activity.RESULT_OK, member);
        result(c, 1000, Activity.RESULT_OK, address);
        type(c, R.id.etPcs, "1");
        click(c, R.id.tvYuTime);                                  // the form was reset: a time for tomorrow
        // In the time dialog: bt2, then the first time slot, then da_ok.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt2).performClick();
        row(ShadowDialog.getLatestDialog().findViewById(R.id.rvSignLog), 0).findViewById(R.id.tv_time).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.da_ok).performClick();
        result(c, PictureConfig.CHOOSE_REQUEST, Activity.RESULT_OK, picture("d.jpg"));
        click(c, R.id.tvSave2);
        waitFor(() -> bills.size() == n + 1);
        // Only one file id, so the first bill's photo did not carry over into the second bill.
        assertEquals(1, bills.getJSONObject(n).getString("pkbillFileIds").split(",").length);
        // edit it: the contact changes; a bill already picked up is refused by the server
        BnPickOrderDetailResp d = JSON.parseObject(made.toJSONString(), BnPickOrderDetailResp.class);
        // Opens the first bill in detail mode, with both id extras set to its id.
        PickbillCreateActivity e = open(PickbillCreateActivity.class, new Intent().putExtra("type", "detail")
                .putExtra("beanDetail", d).putExtra("id", d.getId()).putExtra("idOld", d.getId()));
        type(e, R.id.etConnect, "赵七");
        click(e, R.id.tvSave2);
        // The contact change reaches the store, and the screen closes.
        waitFor(() -> "赵七".equals(made.getString("pkName")) && e.isFinishing());
        // Changes the store's record directly, so the next save meets a bill that was already
        // picked up.
        made.put("pkbillState", "PICKUPED");
        PickbillCreateActivity done = open(PickbillCreateActivity.class, new Intent().putExtra("type", "detail")
                .putExtra("beanDetail", d).putExtra("id", d.getId()).putExtra("idOld", d.getId()));
        click(done, R.id.tvSave2);
        // Searches every dialog shown, not only the latest, for a message containing 不能修改.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(x -> x.findViewById(android.R.id.message) instanceof TextView
                && ((TextView) x.findViewById(android.R.id.message)).getText().toString().contains("不能修改")));
    }

    @Test
    public void photosAddedStoredShownAndDeleted() throws Exception {
        int id = 4;                                               // PK100004: its task is 3, task 4 is PK100005's
        DialogPickMesImg pick = open(DialogPickMesImg.class, new Intent().putExtra("bean", bean(id)));
        click(pick, R.id.bt_1);                                   // no picture: refused by the app
        // With no photo chosen, submitting is refused before any request.
        assertTrue(toast(pick.getString(R.string.pick_photo_choose)));
        result(pick, PictureConfig.CHOOSE_REQUEST, Activity.RESULT_OK, picture("a.jpg"));
        click(pick, R.id.bt_1);
        // One photo uploaded and the screen closed. The bill's task is then PICKUPED.
        waitFor(pick::isFinishing);
        assertEquals("PICKUPED", taskState(id));
        // The add screen allows 4 photos. Adding one more photo gives the bill 2 file ids.
        DialogPickMesImgAdd add = open(DialogPickMesImgAdd.class, new Intent().putExtra("id", id).putExtra("imageSize", 4));
        result(add, PictureConfig.CHOOSE_REQUEST, Activity.RESULT_OK, picture("b.jpg"));
        click(add, R.id.bt_1);
        waitFor(add::isFinishing);
        assertEquals(2, server.find("pkbills", "id", id).getString("pickupedFileIds").split(",").length);
        // shown on the bill; deleted in the viewer, the last one kept
        PickBillDetailActivity detail = open(PickBillDetailActivity.class, new Intent().putExtra("bean", bean(id)));
        RecyclerView shown = detail.findViewById(R.id.rvImg);
        waitFor(() -> shown.getAdapter() != null && shown.getAdapter().getItemCount() == 2);
        // Copies the detail's image list to pass to the viewer.
        ArrayList<?> files = new ArrayList<>(((BaseQuickAdapter<?, ?>) shown.getAdapter()).getData());
        ShowActivity show = open(ShowActivity.class, new Intent().putExtra("list", files).putExtra("index", 0).putExtra("id", id));
        click(show, R.id.imLog);
        confirm();
        // After the confirmed delete, the bill keeps one id and the viewer one page.
        waitFor(() -> server.find("pkbills", "id", id).getString("pickupedFileIds").split(",").length == 1
                && show.adapter.getCount() == 1);
        click(show, R.id.imLog);
        // The last photo cannot be deleted, and the viewer refuses with no_del.
        assertTrue(toast(show.getString(R.string.no_del)));
    }

    @Test
    public void stationDispatchRefusalsAndEmptyList() {
        int id = bill("RECEIVED");
        PickActivity a = open(PickActivity.class, new Intent());
        PickOrderViewModel2 vm = ViewModelProviders.of(a).get(PickOrderViewModel2.class);
        PickLogFragment all = fragment(a, PickLogFragment.class);
        // the driver has taken it: the server refuses, the app asks whether to force
        click(a, R.id.lyALL);
        // Unassigning a bill the driver has received is refused. A dialog shows, and the state
        // stays RECEIVED until the forced call.
        vm.unassignPickOrder(id);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("RECEIVED", state(id));
        vm.forceUnassignDriver(id);
        waitFor(() -> "TODISPATCH".equals(state(id)));
        // nothing matches the search: the empty view shows
        settle(() -> all.getView().findViewById(R.id.ivRefreshEmpty).getVisibility() == View.GONE);
        all.search("NO-SUCH-BILL");
        settle(() -> all.getView().findViewById(R.id.ivRefreshEmpty).getVisibility() == View.VISIBLE);
    }
    @Test
    public void pickBillDetailChangesTimeCancelsOrdersAndShowsLog() throws Exception {
        int id = bill("TORECEIVE");
        server.find("pkbills", "id", id).getJSONArray("orders").add(JSONObject.parseObject("{\"id\":101,\"referenceno\":\"Q5SZ0000101\"}"));
        PickBillDetailActivity a = open(PickBillDetailActivity.class, new Intent().putExtra("bean", bean(id)));
        waitFor(() -> ("PK9" + id).equals(text(a.getWindow().getDecorView(), R.id.tvDetailNo)));
        PickOrderViewModel3 vm = ViewModelProviders.of(a).get(PickOrderViewModel3.class);
        long start = System.currentTimeMillis();
        // Sets a one-hour window (3600000 ms) starting now. The stored start must equal the start
        // sent.
        vm.updatePickupTime(id, start, start + 3600_000L);
        waitFor(() -> server.find("pkbills", "id", id).getLongValue("apptPickupDatetime") == start);
        vm.batchCancelOrders(id, Arrays.asList(101));
        // Cancelling order 101, the bill's only order, leaves the orders list empty.
        waitFor(() -> server.find("pkbills", "id", id).getJSONArray("orders").isEmpty());
        vm.loadOperateLog(id);
        // The operation log holds two entries.
        waitFor(() -> vm.getTrackList().getValue() != null && vm.getTrackList().getValue().size() == 2);
        // an order that does not exist: the server refuses
        vm.loadOrderDetail(id, "NO-SUCH-ORDER");
        // Accepts the refusal either as a dialog or as an error value.
        waitFor(() -> ShadowDialog.getLatestDialog() != null || vm.getErrorMsg().getValue() != null);
        // assigned already: assigning it again is refused, and the screen says why
        BnDPUser wang = new BnDPUser();
        wang.setPkUserId(2);
        // Request code 1004 with driver 2, on a bill already assigned to user 1, is refused with a
        // message mentioning 已指派.
        result(a, 1004, Activity.RESULT_OK, new Intent().putExtra("data", wang));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && dialogText().contains("已指派"));
        // cancel the assignment, then the pick-up: each says so and the screen shows the new state
        click(a, R.id.tvBt2);
        confirm();
        // tvBt2 plus confirm cancels the assignment. It shows the pick_assign_error toast and the
        // TODISPATCH status text.
        waitFor(() -> toast(a.getString(R.string.pick_assign_error)) && a.getString(R.string.pick_state_todispatch).equals(text(a.getWindow().getDecorView(), R.id.tvStatus)));
        click(a, R.id.tvBt1);
        confirm();
        // tvBt1 plus confirm cancels the bill, and the status shows CANCELEN.
        waitFor(() -> toast(a.getString(R.string.pick_order_cancelled)) && a.getString(R.string.pick_state_cancelen).equals(text(a.getWindow().getDecorView(), R.id.tvStatus)));
    }

    @Test
    public void courierTasksReceiveAndTransfer() {
        int id = bill("TORECEIVE");
        PickMesActivity a = open(PickMesActivity.class, new Intent().putExtra("type", "1"));
        PickOrderViewModel4 vm = ViewModelProviders.of(a).get(PickOrderViewModel4.class);
        TextView received = a.findViewById(R.id.tvWQNum);
        // Type 1 opens the task tabs. A tvWJNum other than (0) means the counters have loaded.
        settle(() -> !"(0)".equals(text(a.getWindow().getDecorView(), R.id.tvWJNum)));
        // Saves the received counter's text first, to see it change after receiving.
        String before = received.getText().toString();
        vm.receiveOrders(id);
        waitFor(() -> "RECEIVED".equals(taskState(id)));
        // Receiving moves both the task and the bill to RECEIVED.
        assertEquals("RECEIVED", state(id));
        settle(() -> !before.equals(received.getText().toString()));   // the tab counters follow
        // the order picker lists the courier's tasks
        RecyclerView orders = open(DialogPickMesOrder.class, new Intent()).findViewById(R.id.rvSignLog);
        // The order picker lists the courier's tasks, including this bill.
        settle(() -> at(orders, billNo(id)) >= 0);
        BnTransPram p = new BnTransPram();
        p.setId(id);
        p.setPkUserId(2);
        vm.transferOrder(p);
        waitFor(() -> "TRANSFERED".equals(taskState(id)));
        // Transfer to user 2: the task becomes TRANSFERED, and the bill goes back to TORECEIVE.
        assertEquals("TORECEIVE", state(id));
        // taking a task twice: refused
        vm.receiveOrders(id);
        // Receiving the same task a second time is refused, and the error message is set.
        waitFor(() -> vm.getErrorMessage().getValue() != null);
    }

    @Test
    public void taskDetailReceivesCallsAndNavigates() {
        int id = bill("TORECEIVE");
        PickMesDetailActivity a = open(PickMesDetailActivity.class, new Intent().putExtra("bean", bean(id)));
        PickOrderViewModel vm = ViewModelProviders.of(a).get(PickOrderViewModel.class);
        vm.receiveOrders(id);
        waitFor(() -> "RECEIVED".equals(taskState(id)));
        // N dials the bill's contact, and Y dials the bill's creator; both start ACTION_DIAL.
        vm.loadTelNumber(id, "N");
        waitFor(() -> {
            Intent i = shadowOf(a).peekNextStartedActivity();
            return i != null && Intent.ACTION_DIAL.equals(i.getAction());
        });
        assertEquals("tel:13900000001", shadowOf(a).getNextStartedActivity().getData().toString());
        vm.loadTelNumber(id, "Y");                                // the bill's creator, 管理员
        waitFor(() -> {                                           // starts of other screens passed over
            Intent i = shadowOf(a).getNextStartedActivity();
            return i != null && "tel:13800000001".equals(String.valueOf(i.getData()));
        });
        // The destination latitude 22.54 must reach the navigation intent's URI as dlat.
        MapLauncher.INSTANCE.openAmapNavigation(a, 22.5, 113.9, "深圳", 22.54, 113.95, "科技园");
        Intent nav = shadowOf(a).getNextStartedActivity();
        // The intent is bound to one map app's package.
        assertEquals("com.autonavi.minimap", nav.getPackage());
        assertTrue(nav.getData().toString().contains("dlat=22.54"));
        // 导航 on the 待取件 tab (as the home counter opens it), with no map app installed
        PickMesActivity tasks = open(PickMesActivity.class, new Intent().putExtra("type", "2"));
        // Type 2 opens the waiting-for-pickup list, whose PickMesFragment holds the rows.
        RecyclerView list = fragment(tasks, PickMesFragment.class).requireView().findViewById(R.id.rvSignLog);
        settle(() -> at(list, billNo(id)) >= 0);
        // This button navigates. No map app is installed under Robolectric, so the no_map_app
        // toast is shown instead.
        row(list, at(list, billNo(id))).findViewById(R.id.ll_upload_pck_img).performClick();
        assertTrue(toast(a.getString(R.string.no_map_app)));
    }

}
