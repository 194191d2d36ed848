package net.fenrevia.q5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import net.fenrevia.libroot.b.ApiClient;
import net.fenrevia.libroot.util.CacheManager;
import net.fenrevia.q5.activity.WaybillCreateActivity;
import net.fenrevia.q5.model.resp.BnPickOrderDetailResp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Create or edit a waybill (job 12): WaybillCreateActivity against the stand-in server's orders. */
public class WaybillTest extends AppTest {

    @Before
    public void logIn() {
        MainScreenTest.logIn(this, "10000", "admin", "q5admin");
        waitFor(() -> ApiClient.getInfoSite() != null && ApiClient.getInfoSite().getSiteId() == 1);
    }

    private static BnPickOrderDetailResp bill(int productId) {
        BnPickOrderDetailResp d = new BnPickOrderDetailResp();
        d.getPkbill().setId(7);
        d.getPkbill().setProductId(productId);
        d.getPkbill().setDestId(1);
        d.getPkbill().setMembershipId(1);
        d.getPkbill().setMembershipName("深圳优品贸易");
        return d;
    }

    private static WaybillCreateActivity open(String type, String key, BnPickOrderDetailResp d) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WaybillCreateActivity.class).putExtra("type", type).putExtra(key, d);
        return Robolectric.buildActivity(WaybillCreateActivity.class, i).setup().get();
    }

    @Test
    public void createsAndEditsAWaybill() {
        WaybillCreateActivity create = open("detailAdd", "beanDetailAdd", bill(1));
        type(create, R.id.etRefNo, "WB-NEW-1");
        type(create, R.id.etPcs, "2");
        type(create, R.id.etWeig, "3.5");
        click(create, R.id.tvBtCreate);
        waitFor(() -> server.find("orders", "referenceno", "WB-NEW-1") != null);
        JSONObject order = server.find("orders", "referenceno", "WB-NEW-1");
        assertEquals(2, order.getIntValue("predPcs"));
        assertEquals(7, order.getIntValue("pkbillId"));
        assertTrue(order.getString("jobno").startsWith("Q5SZ"));
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(order.getString("jobno")));

        BnPickOrderDetailResp saved = bill(1);
        saved.getPkbill().setOrderId(order.getIntValue("id"));
        saved.getPkbill().setReferenceno("WB-NEW-1");
        saved.getPkbill().setApptPcs(2);
        saved.getPkbill().setApptActual("3.5");
        WaybillCreateActivity edit = open("detail", "beanDetail", saved);
        assertEquals("2", ((TextView) edit.findViewById(R.id.etPcs)).getText().toString());
        type(edit, R.id.etPcs, "3");
        click(edit, R.id.tvBtCreate);
        waitFor(() -> order.getIntValue("predPcs") == 3);
    }

    @Test
    public void refusesEmptyFieldsAndUnknownProducts() {
        int before = server.table("orders").size();
        WaybillCreateActivity create = open("detailAdd", "beanDetailAdd", bill(1));
        type(create, R.id.etWeig, "1");
        click(create, R.id.tvBtCreate);
        assertEquals(create.getString(R.string.waybill_need_pcs), ShadowToast.getTextOfLatestToast());
        type(create, R.id.etPcs, "1");
        type(create, R.id.etWeig, "");
        click(create, R.id.tvBtCreate);
        assertEquals(create.getString(R.string.waybill_need_weig), ShadowToast.getTextOfLatestToast());

        WaybillCreateActivity unknown = open("detailAdd", "beanDetailAdd", bill(99));
        type(unknown, R.id.etPcs, "1");
        type(unknown, R.id.etWeig, "1");
        click(unknown, R.id.tvBtCreate);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d.findViewById(android.R.id.message);
        assertNotNull(message);
        assertTrue(message.getText().toString().contains("产品不存在"));
        assertEquals(before, server.table("orders").size());
    }
}
