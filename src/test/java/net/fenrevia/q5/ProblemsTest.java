/*
 * Drives the problem screens through a real login and the test server: the problem list filtered
 * by scanner input, registering a problem with its status, handler and people to notify, and
 * replying with text and a picture. Picker screens are built directly, a row is picked with the
 * shared OrdersTest helpers, and the result is fed back with the request code the caller expects.
 * The stored records are then checked on the server field by field. The registration test relies
 * on the list showing one problem at first and none for the scanned order.
 */
package net.fenrevia.q5;

import static net.fenrevia.q5.OrdersTest.count;
import static net.fenrevia.q5.OrdersTest.pick;
import static net.fenrevia.q5.OrdersTest.result;
import static net.fenrevia.q5.OrdersTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import net.fenrevia.libroot.util.CacheManager;
import net.fenrevia.q5.activity.DialogProblemDoMan;
import net.fenrevia.q5.activity.DialogProblemDoTongzhi;
import net.fenrevia.q5.activity.DialogProblemRemark;
import net.fenrevia.q5.activity.DialogProblemStatus;
import net.fenrevia.q5.activity.LoginActivity;
import net.fenrevia.q5.activity.ProblemActivity;
import net.fenrevia.q5.activity.ProblemRegActivity;
import net.fenrevia.q5.activity.ShowProblemImgActivity;
import net.fenrevia.q5.model.resp.BnEmpUser;
import net.fenrevia.q5.model.resp.BnProblemRespBean;
import net.fenrevia.q5.model.resp.BnProblemStatus;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** Problems: the list with scanner input, registering a problem, replying with text and pictures. */
public class ProblemsTest extends AppTest {

    @Before
    public void logIn() throws Exception {
        CacheManager.getInstance().putBoolean("isFrist", false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.ck_Ag);
        type(login, R.id.etLoginUser, "admin");
        type(login, R.id.etLoginPass, "q5admin");
        click(login, R.id.btLoginCommit);
        waitFor(() -> routes.asked("/zmrj/MainActivity"));
        // Toasts shown during login are reset so that the later toast checks see only the test's
        // own.
        ShadowToast.reset();
    }

    @Test
    public void registerAProblemAndFindItInTheList() throws Exception {
        ProblemActivity list = Robolectric.buildActivity(ProblemActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);     // its first refresh waits 400 ms for the screen to be attached
        // Before any scan, the list shows the one stored problem.
        waitFor(() -> count(list, R.id.rvSignLog) == 1);
        list.findViewById(R.id.etScanBill).requestFocus();
        // Focus goes to the scan field first; the posted code ends in CR LF, as a scanner sends
        // it, and filters the list to that order.
        AppContext.ScanEventHub.postScanResult("Q5SZ0000102\r\n");   // the scanner: no problem on that order yet
        waitFor(() -> count(list, R.id.rvSignLog) == 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.ivRefreshEmpty).getVisibility());

        ProblemRegActivity reg = Robolectric.buildActivity(ProblemRegActivity.class, new Intent().putExtra("jobno", "Q5SZ0000102")).setup().get();
        View root = reg.getWindow().getDecorView();
        click(reg, R.id.btReg);          // no status chosen: refused by the app
        assertEquals(reg.getString(R.string.dialog_problem_choose_status), ShadowToast.getTextOfLatestToast());
        click(reg, R.id.tvStatus);
        assertTrue(routes.asked("/zmrj/DialogProblemStatus"));
        // Row 1 of the status dialog goes back with code 1001, and the stored status id 2 below
        // comes from it.
        pick(Robolectric.buildActivity(DialogProblemStatus.class).setup().get(), 1, reg, 1001);
        // 货物丢失: handled by the member's exclusive service, its salesman told
        waitFor(() -> "快递员小王".equals(text(root, R.id.tvDoMan)) && count(reg, R.id.rvTongzhi) == 1);
        assertEquals("货物在途丢失", text(root, R.id.etRemark));
        click(reg, R.id.imgBtDoman);
        assertTrue(routes.asked("/zmrj/DialogProblemDoMan"));
        // Row 0 of the handler dialog, sent with code 1002, replaces the suggested courier with
        // the administrator, who is stored as handleUserId 1.
        pick(Robolectric.buildActivity(DialogProblemDoMan.class).setup().get(), 0, reg, 1002);
        assertEquals("管理员", text(root, R.id.tvDoMan));
        click(reg, R.id.imgBtTongzhi);
        // The notice dialog starts with empty extras and an empty checked list, then loads two
        // users.
        DialogProblemDoTongzhi notice = Robolectric.buildActivity(DialogProblemDoTongzhi.class, new Intent().putExtra("title", "").putExtra("name", "")
                .putExtra("code", "").putExtra("checkList", new ArrayList<BnEmpUser>())).setup().get();
        waitFor(() -> count(notice, R.id.rvSignLog) == 2);
        // Row 1 is checked, and the checked users go back with code 1003 and are stored as "2".
        OrdersTest.row(notice.findViewById(R.id.rvSignLog), 1).findViewById(R.id.item_name).performClick();
        click(notice, R.id.btConform);
        result(reg, 1003, shadowOf(notice).getResultIntent());
        click(reg, R.id.btReg);
        // A successful registration closes the screen and shows a toast.
        waitFor(reg::isFinishing);
        assertEquals(reg.getString(R.string.dialog_problem_reg_success), ShadowToast.getTextOfLatestToast());
        JSONObject stored = server.find("problems", "jobno", "Q5SZ0000102");
        assertEquals(2, stored.getIntValue("problemStatusId"));
        assertEquals(1, stored.getIntValue("handleUserId"));
        assertEquals("2", stored.getString("noticeUserIds"));
        // The same order, scanned this time without CR LF, now lists the new problem.
        AppContext.ScanEventHub.postScanResult("Q5SZ0000102");
        waitFor(() -> count(list, R.id.rvSignLog) == 1);

        // an order the server doesn't know: its refusal is shown
        ProblemRegActivity unknown = Robolectric.buildActivity(ProblemRegActivity.class, new Intent().putExtra("jobno", "Q5SZ9999999")).setup().get();
        // Row 0 of status and of handler is enough for the request to reach the server; the
        // server's refusal names the job number and the screen stays open.
        pick(Robolectric.buildActivity(DialogProblemStatus.class).setup().get(), 0, unknown, 1001);
        pick(Robolectric.buildActivity(DialogProblemDoMan.class).setup().get(), 0, unknown, 1002);
        click(unknown, R.id.btReg);
        waitFor(() -> "运单不存在：Q5SZ9999999".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(unknown.isFinishing());
    }

    @Test
    public void replyWithTextAndAPicture() throws Exception {
        BnProblemRespBean bean = new BnProblemRespBean();
        bean.setId(1);
        bean.setOrderId(101);
        bean.setJobno("Q5SZ0000101");
        bean.setProblemStatusName("地址错误");
        bean.setProblemRemark("收件地址有误，请核实");
        bean.setProblemStage("BEFORE");
        DialogProblemRemark reply = Robolectric.buildActivity(DialogProblemRemark.class, new Intent().putExtra("bean", bean)).setup().get();
        // Stage BEFORE is shown as 港前.
        assertEquals("港前", text(reply.getWindow().getDecorView(), R.id.itemStatus));
        click(reply, R.id.bt_1);          // empty reply: refused by the app
        assertEquals(reply.getString(R.string.inputProblemContent), ShadowToast.getTextOfLatestToast());

        // ImageIO writes a real 4 x 2 JPEG on the test JVM, so the upload and the later decode
        // have real bytes to work with.
        File picture = File.createTempFile("problem", ".jpg");
        ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        LocalMedia media = new LocalMedia();
        media.setPath(picture.getPath());
        // The path and the compressed path both point at the same file.
        media.setCompressPath(picture.getPath());
        media.setFileName("problem.jpg");
        media.setSize(picture.length());
        // Code 909 with PictureSelector's result intent is how the reply screen receives the
        // chosen picture.
        result(reply, 909, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        type(reply, R.id.etRemark, "已联系客户更正地址");
        ((android.widget.RadioButton) reply.findViewById(R.id.ra2)).setChecked(true);
        click(reply, R.id.bt_1);
        waitFor(reply::isFinishing);
        JSONObject problem = server.find("problems", "id", 1);
        assertEquals("PROCESSED", problem.getString("problemState"));
        JSONObject stored = problem.getJSONArray("replys").getJSONObject(0);
        assertEquals("已联系客户更正地址", stored.getString("replyConent"));
        assertEquals(1, stored.getJSONArray("fileList").size());
        // The picture's upload is stored as fileId 1 and marked received.
        assertTrue(server.find("uploads", "fileId", 1).getBooleanValue("received"));

        // a processed problem takes no more replies; the reply list shows the earlier one
        DialogProblemRemark again = Robolectric.buildActivity(DialogProblemRemark.class, new Intent().putExtra("bean", bean)).setup().get();
        // The reply list loads the earlier reply from the server.
        waitFor(() -> count(again, R.id.rvSignLog) == 1);

        // the reply's picture opens with the uploaded bytes
        OrdersTest.row(again.findViewById(R.id.rvSignLog), 0).findViewById(R.id.img_pic).performClick();
        // Clicking the picture starts the viewer, which is fetched here through the base class.
        ShowProblemImgActivity show = (ShowProblemImgActivity) openStarted();
        assertEquals("1/1", text(show.getWindow().getDecorView(), R.id.librootToolbarTitle));
        ImageView shown = (ImageView) ((ViewGroup) show.findViewById(R.id.pro_viewpager)).getChildAt(0);
        waitFor(() -> shown.getDrawable() != null);
        // A width twice the height matches the 4 x 2 picture, decoded from the uploaded bytes.
        assertEquals(2 * shown.getDrawable().getIntrinsicHeight(), shown.getDrawable().getIntrinsicWidth());   // the 4 x 2 picture
    }
}
