/*
 * Drives the delivery screens against the test server: a log-in before each test, then looking up
 * a number on the signing screen, signing with a drawn signature or a returned photo, signing an
 * order passed in an intent, and the state tabs of the delivery list. Each test checks toasts and
 * views first, then reads the server's stored orders and uploads to confirm the change. settle
 * pumps the main looper in 100 ms steps until its condition holds, so replies and toasts posted
 * later can arrive. handBackPhoto feeds a picture result into onActivityResult right after the
 * photo button is clicked.
 */
package net.fenrevia.q5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;


import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import androidx.recyclerview.widget.RecyclerView;

import net.fenrevia.libroot.util.CacheManager;
import net.fenrevia.q5.activity.DeliveryActivity;
import net.fenrevia.q5.activity.DeliverySignActivity;
import net.fenrevia.q5.activity.DeliverySignOpActivity;
import net.fenrevia.q5.activity.LoginActivity;
import net.fenrevia.q5.model.resp.BnDeliverySignBean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The delivery list by state, and signing an order with a signature or a photo. */
public class DeliveryTest extends AppTest {

    @Before
    public void logIn() {
        // Set before the log-in activity is built, so that screen already reads the flag as false
        // when it starts.
        CacheManager.getInstance().putBoolean("isFrist", false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The ck_Ag box is ticked before anything else, and the commit comes last, after both
        // fields hold their text.
        click(login, R.id.ck_Ag);
        type(login, R.id.etLoginUser, "admin");
        type(login, R.id.etLoginPass, "q5admin");
        click(login, R.id.btLoginCommit);
        // The router being asked for the main screen marks the log-in as done; every test in this
        // class starts from that point.
        waitFor(() -> routes.asked("/zmrj/MainActivity"));
    }

    /** Like waitFor, letting the clock run too. */
    private static void settle(BooleanSupplier condition) {
        // Ten-second wall-clock deadline. The condition is checked before each idle, so a
        // condition that already holds returns at once without moving the clock.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Each round runs the main looper over 100 ms of its own clock, so delayed posts such
            // as toasts get their turn.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    private static String text(Activity activity, int id) {
        // The id must belong to a TextView or a subclass of it, else the cast throws
        // ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void search(Activity activity, String no) {
        // The text is typed first and IME_ACTION_SEARCH is then sent through onEditorAction, as
        // the keyboard's search key would; an empty string is passed on unchanged.
        type(activity, R.id.etScanBill, no);
        ((EditText) activity.findViewById(R.id.etScanBill)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static String toast() {
        // Callers compare with literal.equals(toast()), so a missing toast never throws.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Hands back a picture as the picture selector would, for the request the screen made. */
    static void handBackPhoto(Activity activity) throws Exception {
        // Defaults to the compressed case, where the compressed path is the same file as the
        // original.
        handBackPhoto(activity, true);
    }

    /** A small photo isn't compressed: it has no compressed path. */
    static void handBackPhoto(Activity activity, boolean compressed) throws Exception {
        // A temp file holding a few bytes, so its path exists and its length, set below as the
        // size, is above zero.
        File photo = File.createTempFile("delivery", ".jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getPath());
        // Only the compressed case sets a compress path and the compressed flag; the other case
        // leaves both unset, which the uncompressed-photo test depends on.
        if (compressed) {
            media.setCompressPath(photo.getPath());
            media.setCompressed(true);
        }
        media.setFileName(photo.getName());
        media.setSize(photo.length());
        // onActivityResult is protected on Activity, so it is reached by reflection with
        // setAccessible; invoke still dispatches to the screen's own override.
        Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        onResult.setAccessible(true);
        // Passes the code 188 and RESULT_OK together with the selector's result intent built from
        // a one-item list.
        onResult.invoke(activity, 188, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        // Idles the looper so any work the screen posts while handling the result runs before the
        // test continues.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void scanAndSignWithASignature() {
        DeliverySignActivity sign = Robolectric.buildActivity(DeliverySignActivity.class).setup().get();
        // An empty number comes first, then a number that isn't waiting; only after both toasts
        // does a valid lookup happen.
        search(sign, "");
        settle(() -> "请输入单号".equals(toast()));
        search(sign, "Q5SZ0000203");   // already signed: not waiting
        settle(() -> "未找到待签收的单号".equals(toast()));

        search(sign, "Q5SZ0000201");
        // cdShow becomes visible once the lookup for 201 returns; its fields are then checked as
        // values joined by slashes.
        settle(() -> sign.findViewById(R.id.cdShow).getVisibility() == View.VISIBLE);
        assertEquals("Q5SZ0000201/REF-201/1Z999AA10123450201", text(sign, R.id.itemNo));
        assertEquals("深圳优品贸易/李雷", text(sign, R.id.itemVip));
        click(sign, R.id.itemBt);
        // Checked straight after the click, with no settle, as the toast is expected right away
        // when neither a photo nor a signature was given.
        assertEquals("请先拍照或签名", toast());

        click(sign, R.id.itemSign);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // conform is clicked once on the still-empty pad; only after the second click, once a
        // stroke exists, is the dialog checked as closed.
        click(dialog, R.id.conform);
        SignatureView pad = dialog.findViewById(R.id.id_sign_f);
        // Measured and laid out to 400 by 240 so the touch points below fall inside its bounds.
        pad.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 400, 240);
        long t = SystemClock.uptimeMillis();
        // One stroke: down at (20,20), move to (120,90) 10 ms later, up at (240,150) 20 ms after
        // the start, all inside the 400 by 240 pad.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 90, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 240, 150, 0));
        click(dialog, R.id.conform);
        assertTrue(!dialog.isShowing());

        click(sign, R.id.itemBt);
        // After submitting, the result is checked on the server: order 201 is SIGNED, the fileId
        // of its first file is among the uploads with received true, and the card is gone again.
        settle(() -> "签收成功".equals(toast()));
        JSONObject order = server.find("orderIms", "orderId", 201);
        assertEquals("SIGNED", order.getString("orderImState"));
        JSONObject file = order.getJSONArray("files").getJSONObject(0);
        assertTrue(server.find("uploads", "fileId", file.get("fileId")).getBooleanValue("received"));
        assertEquals(View.GONE, sign.findViewById(R.id.cdShow).getVisibility());
    }

    @Test
    public void scanAndSignWithAPhotoThatWasNotCompressed() throws Exception {
        DeliverySignActivity sign = Robolectric.buildActivity(DeliverySignActivity.class).setup().get();
        // Order 204 is signed with a photo that has no compressed path; only the order's state is
        // checked afterwards.
        search(sign, "Q5SZ0000204");
        settle(() -> sign.findViewById(R.id.cdShow).getVisibility() == View.VISIBLE);
        click(sign, R.id.itemPhoto);
        handBackPhoto(sign, false);
        click(sign, R.id.itemBt);
        settle(() -> "签收成功".equals(toast()));
        assertEquals("SIGNED", server.find("orderIms", "orderId", 204).getString("orderImState"));
    }

    @Test
    public void signAnOrderOfTheListWithAPhoto() throws Exception {
        // The stored order is turned into the bean by a JSON round trip and handed to the screen
        // under the extra key bean.
        BnDeliverySignBean bean = JSON.parseObject(server.find("orderIms", "orderId", 202).toJSONString(), BnDeliverySignBean.class);
        Intent intent = new Intent().putExtra("bean", bean);
        DeliverySignOpActivity op = Robolectric.buildActivity(DeliverySignOpActivity.class, intent).setup().get();
        assertEquals("Q5SZ0000202/REF-202/1Z999AA10123450202", text(op, R.id.itemNo));
        assertEquals("3(预报:4)件/30.0KG/0.2CBM", text(op, R.id.itemGoods));
        click(op, R.id.itemPhoto);
        handBackPhoto(op);
        click(op, R.id.itemBt);
        // This screen finishes on success, so settle waits for isFinishing and the toast is read
        // only after that.
        settle(op::isFinishing);
        assertEquals("签收成功", toast());
        assertEquals("SIGNED", server.find("orderIms", "orderId", 202).getString("orderImState"));

        // the same order once more: the server refuses, the screen stays
        DeliverySignOpActivity again = Robolectric.buildActivity(DeliverySignOpActivity.class, intent).setup().get();
        click(again, R.id.itemPhoto);
        handBackPhoto(again);
        click(again, R.id.itemBt);
        settle(() -> "该单已签收".equals(toast()));
        assertTrue(!again.isFinishing());
    }

    private static long count(String state) {
        // Counts the server's stored orders whose orderImState equals state; null counts every
        // order. The expected tab captions are built from these counts, so the test follows
        // whatever data the store holds.
        return server.store.getJSONArray("orderIms").stream().filter(o -> state == null || state.equals(((JSONObject) o).getString("orderImState"))).count();
    }

    @Test
    public void theListCountsByStateAndOpensTheSigning() {
        DeliveryActivity list = Robolectric.buildActivity(DeliveryActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.rvRefreshLoadmore);
        // Waits until the all-orders caption shows the full count and the list holds exactly the
        // TRANSFERED orders, which is what the list shows when it opens.
        settle(() -> ("全部(" + count(null) + ")").equals(text(list, R.id.tab_3)) && rv.getAdapter().getItemCount() == count("TRANSFERED"));
        assertEquals("待签收(" + count("TRANSFERED") + ")", text(list, R.id.tab_1));
        assertEquals("已签收(" + count("SIGNED") + ")", text(list, R.id.tab_2));
        // lyTab2 and lyTab3 switch the list; each settle waits for the reload to reach the
        // matching count.
        click(list, R.id.lyTab2);
        settle(() -> rv.getAdapter().getItemCount() == count("SIGNED"));
        click(list, R.id.lyTab3);
        settle(() -> rv.getAdapter().getItemCount() == count(null));
        search(list, "NO-SUCH");   // nothing under that number: the empty view
        settle(() -> rv.getAdapter().getItemCount() == 0 && list.findViewById(R.id.ivRefreshEmpty).getVisibility() == View.VISIBLE);

        // Back on the first tab, searching 204 narrows the list to one item.
        click(list, R.id.lyTab1);
        search(list, "Q5SZ0000204");
        settle(() -> rv.getAdapter().getItemCount() == 1);
        // Measured and laid out to 480 by 800 so the RecyclerView binds its view holders; without
        // a layout, findViewHolderForAdapterPosition(0) returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        View item = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("上海优选/张伟", ((TextView) item.findViewById(R.id.tv_company)).getText().toString());
        item.findViewById(R.id.layout_quick_view).performClick();
        // Either outcome passes: a router request when no intent was started, otherwise a started
        // intent whose bean has jobno Q5SZ0000204.
        Intent started = shadowOf(list).getNextStartedActivity();
        assertTrue(started == null ? routes.asked("/zmrj/DeliverySignOpActivity")
                : "Q5SZ0000204".equals(((BnDeliverySignBean) started.getSerializableExtra("bean")).getJobno()));
    }

    private static void click(Dialog dialog, int id) {
        // Dialog form of click: performs the click, then idles the main looper so the work the
        // click posts has finished.
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }
}
