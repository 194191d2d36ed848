/*
 * Drives the notice screens through Robolectric and checks both what the lists display and the
 * isread flag kept in the server's sentNotices table. The main test opens the list from the home
 * notice line, reads one row of each tab through its detail screen, then uses read-all. Each tab's
 * list is reached through the fragment manager by index, and shows compares the sorted read flags
 * of every laid-out row. The second test opens the detail for notice 13 directly and expects a
 * refusal dialog with the stored flag left unread.
 */
package net.fenrevia.q5;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;

import net.fenrevia.q5.activity.NoticeActivity;
import net.fenrevia.q5.activity.NoticeDetailActivity;
import net.fenrevia.q5.model.resp.BnMsgBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Notices: the lists, reading one, reading all; the stand-in keeps who read what. */
public class NoticeTest extends AppTest {

    /**
     * Only the id is set, which is all the detail screen's "bean" extra needs here.
     */
    private static BnMsgBean bean(int id) {
        BnMsgBean b = new BnMsgBean();
        b.setId(id);
        return b;
    }

    /**
     * Reads the stored row by id, so assertions check what the server kept rather than what a row
     * displays.
     */
    private static JSONObject row(String table, int id) {
        return server.find(table, "id", id);
    }

    @Test
    public void listsShowWhatWasReadFromTheHomeNoticeLine() {
        MainScreenTest.logIn(this, "10000", "admin", "q5admin");
        click(MainScreenTest.openMain(), R.id.tvHomeNotice);
        // The click on the home line only records an intent; building the activity from
        // getNextStartedActivity runs the notice screen with exactly the extras the app sent.
        ActivityController<NoticeActivity> screen = Robolectric.buildActivity(NoticeActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        NoticeActivity notices = screen.get();
        // Tab 0 is taken as the messages and tab 1 as the public notices, by the order of the
        // fragments.
        RecyclerView messages = list(notices, 0);
        RecyclerView pub = list(notices, 1);
        shows(messages, "NN");

        // one message read in its detail: back on the list it shows read, the stand-in keeps it
        screen.pause();
        // The screen is paused before the row is opened and resumed after the detail has loaded,
        // matching a return from the detail, so the list's rows are checked as they look on coming
        // back.
        messages.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity detail = openStarted();
        // The detail has only loaded its content once the web text is non-empty; going back
        // earlier would check the list before the read could be recorded.
        waitFor(() -> ((TextView) detail.findViewById(R.id.tvWeb)).getText().length() > 0);
        screen.resume();
        shows(messages, "NY");
        // The read must reach the stored row for notice 11, not just the row's badge.
        assertEquals("Y", row("sentNotices", 11).getString("isread"));

        // one public notice read, the same way
        ((TabLayout) notices.findViewById(R.id.tlEvaluate)).getTabAt(1).select();
        shows(pub, "NN");
        screen.pause();
        pub.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity pubDetail = openStarted();
        // The public detail is awaited until its text holds a known phrase, so the right notice is
        // the one shown.
        waitFor(() -> ((TextView) pubDetail.findViewById(R.id.tvWeb)).getText().toString().contains("新版已上线"));
        screen.resume();
        shows(pub, "NY");

        // read all: every row of both lists read, none lost; another employee's notice untouched
        click(notices, R.id.tvReadAll);
        // After read-all the public tab must show both rows read; the messages are checked only
        // after switching back to tab 0, where their views are laid out.
        shows(pub, "YY");
        ((TabLayout) notices.findViewById(R.id.tlEvaluate)).getTabAt(0).select();
        shows(messages, "YY");
        // Notice 13, the other employee's, must still be unread after read-all.
        assertEquals("N", row("sentNotices", 13).getString("isread"));
    }

    private static RecyclerView list(NoticeActivity notices, int tab) {
        // requireView throws if the fragment has no view yet, so this is only called after setup
        // has built the tabs.
        return notices.getSupportFragmentManager().getFragments().get(tab).requireView().findViewById(R.id.rvSignLog);
    }

    /** Waits until the list shows its rows unread (N) or read (Y), unread first: the messages' two pages arrive in either order. */
    private static void shows(RecyclerView list, String flags) {
        // Each attempt advances the main looper by 100 ms so posted loads and bindings run before
        // the rows are read.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            StringBuilder shown = new StringBuilder();
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
                // A row without a view holder is not laid out yet; the attempt fails and the wait
                // tries again instead of reading a partial list.
                if (row == null) return false;
                // A visible tv_status badge marks the row unread (N), a hidden one read (Y).
                shown.append(row.itemView.findViewById(R.id.tv_status).getVisibility() == View.VISIBLE ? "N" : "Y");
            }
            // Sorting makes the check independent of row order: displayed "YN" becomes "NY" and
            // matches one unread and one read row.
            char[] sorted = shown.toString().toCharArray();
            Arrays.sort(sorted);
            return new String(sorted).equals(flags);
        });
    }

    @Test
    public void anotherEmployeesNoticeIsRefused() {
        MainScreenTest.logIn(this, "10000", "admin", "q5admin");
        // The detail is opened without the list, with notice 13 and type "notice", so the server
        // alone decides whether this user may read it.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NoticeDetailActivity.class)
                .putExtra("bean", bean(13)).putExtra("type", "notice");
        Robolectric.buildActivity(NoticeDetailActivity.class, open).setup();
        // The dialog may appear only after the request returns; the looper is then idled so its
        // message text is set before it is read.
        waitFor(() -> ShadowAlertDialog.getLatestDialog() instanceof AlertDialog);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("通知不存在", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // A refused read must leave the stored flag unread.
        assertEquals("N", row("sentNotices", 13).getString("isread"));
    }
}
