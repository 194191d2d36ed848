package net.fenrevia.q5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import net.fenrevia.libroot.b.ApiClient;
import net.fenrevia.libroot.util.CacheManager;
import net.fenrevia.q5.activity.DialogPickMesImg;
import net.fenrevia.q5.activity.LoginActivity;
import net.fenrevia.q5.activity.PickActivity;
import net.fenrevia.q5.activity.PickBillDetailActivity;
import net.fenrevia.q5.activity.PickMesActivity;
import net.fenrevia.q5.activity.PickMesDetailActivity;
import net.fenrevia.q5.activity.PickbillCreateActivity;
import net.fenrevia.q5.fragment.PickDispatchFragment;
import net.fenrevia.q5.fragment.PickLogFragment;
import net.fenrevia.q5.model.resp.BnDPUser;
import net.fenrevia.q5.model.resp.BnPickOrderRespBean;
import net.fenrevia.q5.model.resp.BnVip;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Pick-up (jobs 17-22): station dispatch, pick-up bills, courier tasks and photos, against the stand-in's store. */
public class PickupTest extends AppTest {

    @Before
    public void logIn() {
        CacheManager.getInstance().putBoolean("isFrist", false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.ck_Ag);
        type(login, R.id.etLoginUser, "admin");
        type(login, R.id.etLoginPass, "q5admin");
        click(login, R.id.btLoginCommit);
        waitFor(() -> routes.asked("/zmrj/MainActivity"));
        waitFor(() -> ApiClient.getInfoSite().getSiteId() == 1);
        CacheManager.getInstance().putString("simpletab", "[]");   // MainActivity loads the simple tables
    }

    private final List<ActivityController<?>> opened = new ArrayList<>();

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        opened.add(c);
        return c.get();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    /** A bill of the store in the given state (a copy of bill 1), with a task for user 1 when it is assigned. */
    private static int bill(String state) {
        JSONObject b = (JSONObject) server.find("pkbills", "id", 1).clone();
        int id = server.table("pkbills").size() + 100;
        b.put("id", id);
        b.put("pkbillId", id);
        b.put("pkbillNo", "PK9" + id);
        b.put("pkbillState", state);
        b.put("orders", new com.alibaba.fastjson.JSONArray());
        server.table("pkbills").add(b);
        if (!"TODISPATCH".equals(state)) {
            JSONObject t = new JSONObject();
            t.put("id", id);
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
        return server.find("pkTasks", "id", id).getString("pkbillTaskState");
    }

    private static BnPickOrderRespBean bean(int id) {
        BnPickOrderRespBean b = new BnPickOrderRespBean();
        b.setId(id);
        b.setPkbillId(id);
        return b;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static <F extends Fragment> F fragment(FragmentActivity a, Class<F> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static boolean toast(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    private static void result(Activity to, int requestCode, int resultCode, Intent data) throws Exception {
        Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        m.setAccessible(true);
        m.invoke(to, requestCode, resultCode, data);
        ShadowLooper.idleMainLooper();
    }
    @Test
    public void stationDispatchRefusalsAndEmptyList() {
        int id = bill("RECEIVED");
        PickActivity a = open(PickActivity.class, new Intent());
        PickOrderViewModel2 vm = ViewModelProviders.of(a).get(PickOrderViewModel2.class);
        PickLogFragment all = fragment(a, PickLogFragment.class);
        // the driver has taken it: the server refuses, the app asks whether to force
        click(a, R.id.lyALL);
        vm.unassignPickOrder(id);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("RECEIVED", state(id));
        vm.forceUnassignDriver(id);
        waitFor(() -> "TODISPATCH".equals(state(id)));
        // nothing matches the search: the empty view shows
        all.search("NO-SUCH-BILL");
        waitFor(() -> all.getView().findViewById(R.id.ivRefreshEmpty).getVisibility() == View.VISIBLE);
    }
    @Test
    public void pickBillDetailChangesTimeCancelsOrdersAndShowsLog() {
        int id = bill("TODISPATCH");
        server.find("pkbills", "id", id).getJSONArray("orders").add(JSONObject.parseObject("{\"id\":101,\"referenceno\":\"Q5SZ0000101\"}"));
        PickBillDetailActivity a = open(PickBillDetailActivity.class, new Intent().putExtra("bean", bean(id)));
        waitFor(() -> ("PK9" + id).equals(text(a.getWindow().getDecorView(), R.id.tvDetailNo)));
        PickOrderViewModel3 vm = ViewModelProviders.of(a).get(PickOrderViewModel3.class);
        long start = System.currentTimeMillis();
        vm.updatePickupTime(id, start, start + 3600_000L);
        waitFor(() -> server.find("pkbills", "id", id).getLongValue("apptPickupDatetime") == start);
        vm.batchCancelOrders(id, Arrays.asList(101));
        waitFor(() -> server.find("pkbills", "id", id).getJSONArray("orders").isEmpty());
        vm.loadOperateLog(id);
        waitFor(() -> vm.getTrackList().getValue() != null && vm.getTrackList().getValue().size() == 2);
        // an order that does not exist: the server refuses
        vm.loadOrderDetail(id, "NO-SUCH-ORDER");
        waitFor(() -> ShadowDialog.getLatestDialog() != null || vm.getErrorMsg().getValue() != null);
    }

    @Test
    public void courierTasksReceiveAndTransfer() {
        int id = bill("TORECEIVE");
        PickMesActivity a = open(PickMesActivity.class, new Intent().putExtra("type", "1"));
        PickOrderViewModel4 vm = ViewModelProviders.of(a).get(PickOrderViewModel4.class);
        vm.receiveOrders(id);
        waitFor(() -> "RECEIVED".equals(taskState(id)));
        assertEquals("RECEIVED", state(id));
        BnTransPram p = new BnTransPram();
        p.setId(id);
        p.setPkUserId(2);
        vm.transferOrder(p);
        waitFor(() -> "TRANSFERED".equals(taskState(id)));
        assertEquals("TORECEIVE", state(id));
        // taking a task twice: refused
        vm.receiveOrders(id);
        waitFor(() -> vm.getErrorMessage().getValue() != null);
    }

    @Test
    public void taskDetailReceivesCallsAndNavigates() {
        int id = bill("TORECEIVE");
        PickMesDetailActivity a = open(PickMesDetailActivity.class, new Intent().putExtra("bean", bean(id)));
        PickOrderViewModel vm = ViewModelProviders.of(a).get(PickOrderViewModel.class);
        vm.receiveOrders(id);
        waitFor(() -> "RECEIVED".equals(taskState(id)));
        vm.loadTelNumber(id, "N");
        waitFor(() -> {
            Intent i = shadowOf(a).peekNextStartedActivity();
            return i != null && Intent.ACTION_DIAL.equals(i.getAction());
        });
        assertEquals("tel:13900000001", shadowOf(a).getNextStartedActivity().getData().toString());
        MapLauncher.INSTANCE.openAmapNavigation(a, 22.5, 113.9, "深圳", 22.54, 113.95, "科技园");
        Intent nav = shadowOf(a).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", nav.getPackage());
        assertTrue(nav.getData().toString().contains("dlat=22.54"));
    }

}
