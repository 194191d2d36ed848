/*
 * Drives WaybillCreateActivity through Robolectric and checks both the orders the server's tables
 * end up holding and the toasts or dialogs the screen shows. Each test logs in first. The create
 * screen is then reached three ways: from the home menu grid, from a pick bill's detail screen, or
 * straight from an Intent built by open. bill supplies the pick-bill detail that open passes as an
 * extra. The first two tests also read the main screen that the log-in started.
 */
package net.fenrevia.q5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;

import net.fenrevia.libroot.http.ApiClient;
import net.fenrevia.libroot.util.CacheManager;
import net.fenrevia.q5.activity.MainActivity;
import net.fenrevia.q5.activity.PickBillDetailActivity;
import net.fenrevia.q5.activity.WaybillCreateActivity;
import net.fenrevia.q5.model.resp.BnInfoMenu;
import net.fenrevia.q5.model.resp.BnPickOrderDetailResp;
import net.fenrevia.q5.model.resp.BnPickOrderRespBean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Create or edit a waybill: WaybillCreateActivity against the stand-in server's orders. */
public class WaybillTest extends AppTest {

    @Before
    public void logIn() {
        MainScreenTest.logIn(this, "10000", "admin", "q5admin");
        // Waits until the site info loaded by the log-in reports site 1, so the screens opened
        // below see a loaded site.
        waitFor(() -> ApiClient.getInfoSite() != null && ApiClient.getInfoSite().getSiteId() == 1);
    }

    /**
     * Builds a detail for pick bill 7 with destination and membership 1. Only the product id
     * varies, so a test can pass 99 to reach a product the server refuses.
     */
    private static BnPickOrderDetailResp bill(int productId) {
        BnPickOrderDetailResp d = new BnPickOrderDetailResp();
        d.getPkbill().setId(7);
        d.getPkbill().setProductId(productId);
        d.getPkbill().setDestId(1);
        d.getPkbill().setMembershipId(1);
        d.getPkbill().setMembershipName("深圳优品贸易");
        return d;
    }

    /**
     * Opens the create screen fully set up. type names the mode and key names the extra carrying
     * d: the tests pair detailAdd with beanDetailAdd for a new waybill, and detail with beanDetail
     * for an edit.
     */
    private static WaybillCreateActivity open(String type, String key, BnPickOrderDetailResp d) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WaybillCreateActivity.class).putExtra("type", type).putExtra(key, d);
        return Robolectric.buildActivity(WaybillCreateActivity.class, i).setup().get();
    }

    @Test
    public void quickOrderFromTheHomeMenuWithThePickers() throws Exception {
        // Counts the orders first, so the new order is the one found at index before, the slot
        // after the existing rows.
        int before = server.table("orders").size();
        MainActivity main = (MainActivity) openStarted();          // the main screen the log-in opened
        RecyclerView grid = main.findViewById(R.id.rvHomeGrid);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        List<?> menus = ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getData();
        int item = 0;
        while (!"/zmrj/WaybillCreateActivity".equals(((BnInfoMenu) menus.get(item)).getStrRoute())) item++;
        OrdersTest.row(grid, item).performClick();
        WaybillCreateActivity create = (WaybillCreateActivity) openStarted();
        click(create, R.id.tvMember);
        // Each picker is the newest started activity. pick chooses its row 0 and hands it back to
        // create with 1001, 1002 and 1003 for member, product and destination in turn.
        OrdersTest.pick(openStarted(), 0, create, 1001);
        click(create, R.id.tvProduct);
        OrdersTest.pick(openStarted(), 0, create, 1002);
        click(create, R.id.tvDest);
        OrdersTest.pick(openStarted(), 0, create, 1003);
        type(create, R.id.etPcs, "2");
        type(create, R.id.etWeig, "4");
        click(create, R.id.tvBtCreate);
        waitFor(() -> server.table("orders").size() == before + 1);
        JSONObject order = (JSONObject) server.table("orders").get(before);
        // The piece count typed as 2 lands in the first entry of the order's pieces array.
        assertEquals(2, order.getJSONArray("pieces").getJSONObject(0).getIntValue("pcs"));

        ((TabLayout) main.findViewById(R.id.tlMain)).getTabAt(1).select();
        // Selecting the second tab and idling the main looper lets the list screen settle before
        // its search button is clicked.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.btCopy).performClick();              // the list's search, nothing typed: all orders
        RecyclerView list = main.findViewById(R.id.rvSignLog);
        waitFor(() -> OrdersTest.count(main, R.id.rvSignLog) == before + 1);
        // The new order shows as the last row, at index before, in the same position it has in the
        // orders table.
        assertEquals(order.getString("jobno"), OrdersTest.text(OrdersTest.row(list, before), R.id.tv_num));
        assertEquals("2件", OrdersTest.text(OrdersTest.row(list, before), R.id.tv_total_item));
        // the new order has no station yet; its product still gets its name
        assertEquals(server.find("products", "id", order.get("productId")).getString("productCode"), OrdersTest.text(OrdersTest.row(list, before), R.id.tv_num_cus));
    }

    @Test
    public void createsAndEditsAWaybill() {
        openStarted();                                              // the main screen the log-in opened
        BnPickOrderRespBean pk100001 = new BnPickOrderRespBean();
        pk100001.setId(1);
        PickBillDetailActivity pick = Robolectric.buildActivity(PickBillDetailActivity.class, new Intent().putExtra("bean", pk100001)).setup().get();
        // Waits for pick bill 1's detail to load and show PK100001 before adding a waybill from
        // it.
        waitFor(() -> "PK100001".contentEquals(((TextView) pick.findViewById(R.id.tvDetailNo)).getText()));
        click(pick, R.id.tvBtAdd);
        WaybillCreateActivity create = (WaybillCreateActivity) openStarted();
        type(create, R.id.etRefNo, "WB-NEW-1");
        type(create, R.id.etPcs, "2");
        type(create, R.id.etWeig, "3.5");
        click(create, R.id.tvBtCreate);
        waitFor(() -> server.find("orders", "referenceno", "WB-NEW-1") != null);
        JSONObject order = server.find("orders", "referenceno", "WB-NEW-1");
        assertEquals(2, order.getIntValue("predPcs"));
        assertEquals(1, order.getIntValue("pkbillId"));
        assertTrue(order.getString("jobno").startsWith("Q5SZ"));
        // The success toast carries the generated job number, so its text is compared against the
        // stored order.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(order.getString("jobno")));
        // Hands the create screen's result back to the pick bill screen; the wait below then
        // expects pick bill 1 on the server to list the new order's id.
        shadowOf(pick).receiveResult(create.getIntent(), Activity.RESULT_OK, shadowOf(create).getResultIntent());
        waitFor(() -> server.find("pkbills", "id", 1).getJSONArray("orders").stream().anyMatch(l -> order.getIntValue("id") == ((JSONObject) l).getIntValue("id")));

        BnPickOrderDetailResp saved = bill(1);
        saved.getPkbill().setOrderId(order.getIntValue("id"));
        saved.getPkbill().setReferenceno(order.getString("jobno"));  // the bill's list hands the waybill number
        saved.getPkbill().setApptPcs(2);
        saved.getPkbill().setApptActual("3.5");
        // In edit mode the piece count is filled at once, while the reference number appears only
        // after a load, hence the wait that follows.
        WaybillCreateActivity edit = open("detail", "beanDetail", saved);
        assertEquals("2", ((TextView) edit.findViewById(R.id.etPcs)).getText().toString());
        waitFor(() -> "WB-NEW-1".contentEquals(((TextView) edit.findViewById(R.id.etRefNo)).getText()));
        type(edit, R.id.etPcs, "3");
        // Clearing old toasts makes the save toast checked below come from this click.
        ShadowToast.reset();
        click(edit, R.id.tvBtCreate);
        // Polls the same JSONObject found earlier, which the save updates in place. The reference
        // number stays WB-NEW-1 even though the detail carried the job number.
        waitFor(() -> order.getIntValue("predPcs") == 3);
        assertEquals("WB-NEW-1", order.getString("referenceno"));
        waitFor(() -> (edit.getString(R.string.waybill_saved) + order.getString("jobno")).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void refusesEmptyFieldsAndUnknownProducts() {
        int before = server.table("orders").size();
        WaybillCreateActivity create = open("detailAdd", "beanDetailAdd", bill(1));
        type(create, R.id.etWeig, "1");
        click(create, R.id.tvBtCreate);
        // Validation happens without any server call: a missing piece count is reported first, and
        // the toast is checked right after the click with no wait.
        assertEquals(create.getString(R.string.waybill_need_pcs), ShadowToast.getTextOfLatestToast());
        type(create, R.id.etPcs, "1");
        type(create, R.id.etWeig, "");
        click(create, R.id.tvBtCreate);
        // With pieces filled and the weight emptied, the weight message comes next.
        assertEquals(create.getString(R.string.waybill_need_weig), ShadowToast.getTextOfLatestToast());

        WaybillCreateActivity unknown = open("detailAdd", "beanDetailAdd", bill(99));
        type(unknown, R.id.etPcs, "1");
        type(unknown, R.id.etWeig, "1");
        click(unknown, R.id.tvBtCreate);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);  // past the loading dialog
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d.findViewById(android.R.id.message);
        assertNotNull(message);
        // Product 99 is refused by the server, its message shows in a dialog, and the order count
        // stays unchanged.
        assertTrue(message.getText().toString().contains("产品不存在"));
        assertEquals(before, server.table("orders").size());
    }
}
