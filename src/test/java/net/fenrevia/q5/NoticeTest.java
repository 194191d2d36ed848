package net.fenrevia.q5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;

import net.fenrevia.q5.activity.NoticeActivity;
import net.fenrevia.q5.activity.NoticeDetailActivity;
import net.fenrevia.q5.activity.NoticeDetailPubActivity;
import net.fenrevia.q5.model.resp.BnMsgBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Notices: the lists, reading one, reading all; the stand-in keeps who read what. */
public class NoticeTest extends AppTest {

    private static BnMsgBean bean(int id) {
        BnMsgBean b = new BnMsgBean();
        b.setId(id);
        return b;
    }

    private static JSONObject row(String table, int id) {
        return server.find(table, "id", id);
    }

    @Test
    public void listsReadOneAndReadAll() {
        App.setLocale(RuntimeEnvironment.getApplication(), "zh");
        MainScreenTest.logIn(this, "10000", "admin", "q5admin");
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        RecyclerView list = notices.findViewById(R.id.rvSignLog);
        settle();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        // one sent notice read: its detail shows, the stand-in marks it read
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NoticeDetailActivity.class)
                .putExtra("bean", bean(11)).putExtra("type", "notice");
        NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class, open).setup().get();
        waitFor(() -> ((TextView) detail.findViewById(R.id.tvWeb)).getText().toString().contains("Q5SZ0000101"));
        assertTrue(((TextView) detail.findViewById(R.id.tvAuthor)).getText().toString().contains("系统"));
        assertEquals("Y", row("sentNotices", 11).getString("isread"));
        assertEquals("N", row("sentNotices", 12).getString("isread"));

        // one public notice read: the employee is among its readers
        Intent pub = new Intent(RuntimeEnvironment.getApplication(), NoticeDetailPubActivity.class)
                .putExtra("bean", bean(2)).putExtra("type", "pub");
        NoticeDetailPubActivity pubDetail = Robolectric.buildActivity(NoticeDetailPubActivity.class, pub).setup().get();
        waitFor(() -> ((TextView) pubDetail.findViewById(R.id.tvWeb)).getText().toString().contains("新版已上线"));
        assertTrue(row("publicNotices", 2).getJSONArray("readUserIds").contains(1));
        assertTrue(row("publicNotices", 1).getJSONArray("readUserIds").isEmpty());

        // read all: sent notices, then public notices
        click(notices, R.id.tvReadAll);
        waitFor(() -> "Y".equals(row("sentNotices", 12).getString("isread"))
                && row("publicNotices", 1).getJSONArray("readUserIds").contains(1));
        assertEquals("N", row("sentNotices", 13).getString("isread"));   // another employee's
    }

    @Test
    public void anotherEmployeesNoticeIsRefused() {
        MainScreenTest.logIn(this, "10000", "admin", "q5admin");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NoticeDetailActivity.class)
                .putExtra("bean", bean(13)).putExtra("type", "notice");
        Robolectric.buildActivity(NoticeDetailActivity.class, open).setup();
        waitFor(() -> ShadowAlertDialog.getLatestDialog() instanceof AlertDialog);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("通知不存在", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("N", row("sentNotices", 13).getString("isread"));
    }

    /** Lets the refresh layouts' delayed starts run. */
    private static void settle() {
        for (int i = 0; i < 20; i++) ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
}
