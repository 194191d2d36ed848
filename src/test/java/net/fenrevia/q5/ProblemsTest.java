package net.fenrevia.q5;

import static net.fenrevia.q5.OrdersTest.count;
import static net.fenrevia.q5.OrdersTest.result;
import static net.fenrevia.q5.OrdersTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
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
import net.fenrevia.q5.model.resp.BnOrderDetailFujian;
import net.fenrevia.q5.model.resp.BnProblemRespBean;
import net.fenrevia.q5.model.resp.BnProblemStatus;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** Problems: the list with scanner input, registering a problem, replying with text and pictures. */
public class ProblemsTest extends AppTest {

    @Before
    public void logIn() throws Exception {
        OrdersTest.registerARouterServices();
        CacheManager.getInstance().putBoolean("isFrist", false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.ck_Ag);
        type(login, R.id.etLoginUser, "admin");
        type(login, R.id.etLoginPass, "q5admin");
        click(login, R.id.btLoginCommit);
        waitFor(() -> routes.asked("/zmrj/MainActivity"));
        ShadowToast.reset();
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
        assertEquals("港前", text(reply.getWindow().getDecorView(), R.id.itemStatus));
        click(reply, R.id.bt_1);          // empty reply: refused by the app
        assertEquals(reply.getString(R.string.inputProblemContent), ShadowToast.getTextOfLatestToast());

        File picture = File.createTempFile("problem", ".jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        LocalMedia media = new LocalMedia();
        media.setPath(picture.getPath());
        media.setCompressPath(picture.getPath());
        media.setFileName("problem.jpg");
        media.setSize(3);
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
        assertTrue(server.find("uploads", "fileId", 1).getBooleanValue("received"));

        // a processed problem takes no more replies; the reply list shows the earlier one
        DialogProblemRemark again = Robolectric.buildActivity(DialogProblemRemark.class, new Intent().putExtra("bean", bean)).setup().get();
        waitFor(() -> count(again, R.id.rvSignLog) == 1);

        // the problem's pictures
        BnOrderDetailFujian file = new BnOrderDetailFujian();
        file.setFileName("problem.jpg");
        file.setFileUrl(server.url() + "/fle/uploaded/1");
        ArrayList<BnOrderDetailFujian> files = new ArrayList<>();
        files.add(file);
        ShowProblemImgActivity show = Robolectric.buildActivity(ShowProblemImgActivity.class,
                new Intent().putExtra("list", files).putExtra("index", 0)).setup().get();
        assertEquals("1/1", text(show.getWindow().getDecorView(), R.id.librootToolbarTitle));
    }
}
