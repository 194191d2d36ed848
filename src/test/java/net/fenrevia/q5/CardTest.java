package net.fenrevia.q5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;

import net.fenrevia.q5.activity.UserCardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The business card: read, edit, pick a city, save with a photo, and the WeChat mini-program (not installed here). */
public class CardTest extends AppTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void editTheCardWithAPhotoAndShareItToTheMiniProgram() throws Exception {
        MainScreenTest.logIn(this, "10000", "courier", "q5courier");
        UserCardActivity card = Robolectric.buildActivity(UserCardActivity.class).setup().get();
        // Editing waits until both the card fields and the mini-program name have loaded.
        waitFor(() -> "快递员小王".equals(text(card, R.id.etName)) && !card.getMiniProgramUserName().isEmpty());
        assertEquals("13800000002", text(card, R.id.etPhone));
        type(card, R.id.etTel, "0755-88880002");
        type(card, R.id.etWeixin, "q5_courier");
        type(card, R.id.etAddr, "科技园2号");
        type(card, R.id.etRemark, "上门取件");
        // The counter is the remark length over its limit: "上门取件" is 4 characters, so "4/500".
        assertEquals("4/500", text(card, R.id.tvCount));
        click(card, R.id.btSave);
        // With no area chosen, the save is refused and only a toast is left.
        assertEquals("请选择地区", ShadowToast.getTextOfLatestToast());

        click(card, R.id.etArea);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's custom view holds one ListView for each column: province, city, district.
        ViewGroup columns = (ViewGroup) ((ViewGroup) picker.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        int[] picks = {3, 1, 2};   // 广东省 深圳市 南山区
        // Rows are picked by position. The names they stand for are checked through the area text
        // below.
        for (int i = 0; i < 3; i++) ((ListView) columns.getChildAt(i)).performItemClick(null, picks[i], 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("广东省深圳市南山区", text(card, R.id.etArea));

        // Granted up front so that tapping the photo opens the chooser rather than a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(card, R.id.imHead);
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_layout).performClick();
        DeliveryTest.handBackPhoto(card);
        click(card, R.id.btSave);
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject saved = server.find("cards", "userId", 2);
        assertEquals("深圳市/南山区/0755-88880002/q5_courier", saved.getString("city") + "/" + saved.getString("county") + "/" + saved.getString("tel") + "/" + saved.getString("wechat"));
        // The file id is whatever follows the last slash of the photo URL, e.g. ".../ab12" gives
        // "ab12".
        String fileId = saved.getString("headPortraitUrl").replaceAll(".*/", "");
        // Checks that the photo file itself reached the server, not just that the card names it.
        assertTrue(server.find("uploads", "fileId", fileId).getBooleanValue("received"));

        // Reset so the toast checked below comes from the share's save, not the earlier one.
        ShadowToast.reset();
        click(card, R.id.libShare);   // saved again, then WeChat is asked, which the host lacks
        // The SDK's log line is the only sign that WeChat was asked, because the host has no
        // WeChat app.
        waitFor(() -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.contains("sendReq failed")));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertFalse(card.getWxApi().isWXAppInstalled());

        // a company without a mini-program: the server's refusal is shown
        server.store.getJSONArray("shopCards").remove(server.find("shopCards", "companyId", 1));
        // Built after the company's entry was removed, so the server refuses and the name stays
        // empty.
        UserCardActivity again = Robolectric.buildActivity(UserCardActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("企业未开通小程序名片", ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        assertEquals("", again.getMiniProgramUserName());
    }
}
