/*
 * Drives the member list, member detail and duplicate-check screens under Robolectric against the
 * test server's data. The tests check what each screen shows and what the server's tables hold
 * after an action. Each test logs in first through the start screen with saved credentials. It
 * then builds screens and runs the main looper in settle until an expected state appears, because
 * replies arrive asynchronously. openDetail sets the detail screen's fields itself and selects its
 * first tab. row reads a table row straight from the server, so password changes can be checked
 * there rather than only on screen.
 */
package net.fenrevia.q5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import net.fenrevia.libroot.http.ApiClient;
import net.fenrevia.libroot.util.CacheManager;
import net.fenrevia.q5.activity.StartActivity;
import net.fenrevia.q5.activity.VipCfActivity;
import net.fenrevia.q5.activity.VipManagerActivity;
import net.fenrevia.q5.activity.VipManagerDetailActivity;
import net.fenrevia.q5.dialog.AccountDialog;
import net.fenrevia.q5.dialog.AccountDialog2;
import net.fenrevia.q5.fragment.VipManagerDetailFragment;
import net.fenrevia.q5.model.resp.BnVipManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Member management and the duplicate-member check through their screens. */
public class MembersTest extends AppTest {

    /**
     * Covers company 10000's five members: one member's account figures, a keyword filter, and the
     * detail tabs. It also resets the password of a member who has a log-in and opens a log-in for
     * one who has none.
     */
    @Test
    public void memberListDetailLogInsAndAccounts() {
        logIn("10000", "admin", "q5admin");
        VipManagerActivity list = Robolectric.buildActivity(VipManagerActivity.class).setup().get();
        settle(() -> list.getManagers().size() == 5);
        BnVipManager first = list.getManagers().get(0);
        assertEquals("华南一组", first.getMsgroupName());                 // group named from the group table
        assertEquals("正式", first.getMembershipStateName());
        assertEquals(5000.0, first.getBalance(), 0.001);                   // CNY account, arrears 400 billed + 200 in transit
        assertEquals(400.0, first.getAredArrears(), 0.001);
        // Consistent with the figures above: 5000 balance less 400 billed and 200 in-transit
        // arrears gives 4400.
        assertEquals(4400.0, first.getEstimatedBalance(), 0.001);
        type(list, R.id.etInput, "华南");
        click(list, R.id.btQuery);
        // The filter runs on the server, so the test waits for the list to shrink from 5 rows to 3
        // rather than asserting at once.
        settle(() -> list.getManagers().size() == 3);

        VipManagerDetailActivity detail = openDetail(first, 0);
        // All three fields are awaited together because the detail fragment fills them from its
        // own reply. The reset label differs between members with and without a log-in, as the
        // second member below shows.
        settle(() -> "深圳华南电子有限公司".equals(text(detail, R.id.tvVipName)) && "重置密码".equals(text(detail, R.id.tvReset))
                && "13900000101".equals(text(detail, R.id.tvAccountTel)));
        assertEquals("华南一组", text(detail, R.id.tvCustTeam));
        assertEquals("APP注册", text(detail, R.id.tvSignSource));
        assertFalse(text(detail, R.id.tvLastTime).isEmpty());
        click(detail, R.id.lyReset);                                        // reset the member's password
        settle(() -> ShadowDialog.getLatestDialog() instanceof AccountDialog);
        // The new password is read from the server's user row for user 9001. The dialog's text
        // must end with it, which ties what is shown to what was stored.
        String pwd = (String) row("memberUsers", "userId", 9001).get("password");
        assertEquals(8, pwd.length());
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvPwd)).getText().toString().endsWith(pwd));

        click(detail, R.id.lyDan);                                          // AR bills
        settle(() -> texts(detail).contains("AR202512001"));
        click(detail, R.id.lyFee);                                          // arrears in transit: CNY 150 + 50
        settle(() -> texts(detail).contains("Q5SZ0000105") && texts(detail).contains("Q5SZ0000106"));
        // A billed bill must not appear among the in-transit arrears; it shows up under the
        // billed-arrears tab instead.
        assertFalse(texts(detail).contains("Q5SZ0000103"));
        click(detail, R.id.lyTrack);                                        // billed arrears
        settle(() -> texts(detail).contains("Q5SZ0000103") && texts(detail).contains("Q5SZ0000104"));
        click(detail, R.id.lyFujian);                                       // balance transactions, newest first
        settle(() -> texts(detail).contains("RC202512001") && texts(detail).contains("4500.0"));     // balance before: 4500

        // a member without a log-in gets one opened
        BnVipManager second = list.getManagers().get(1);
        VipManagerDetailActivity other = openDetail(second, 0);
        settle(() -> "开通登录".equals(text(other, R.id.tvReset)) && "13900000102".equals(text(other, R.id.tvTel)));
        // The reset click waits until the fragment has loaded its domain value.
        settle(() -> !detailOf(other).getDomain().isEmpty());
        click(other, R.id.lyReset);
        settle(() -> ShadowDialog.getLatestDialog() instanceof AccountDialog2);
        // Opening a log-in stores the password "123456" in the memberUsers row for this
        // membership.
        assertEquals("123456", row("memberUsers", "membershipId", second.getMembershipId()).get("password"));
        settle(() -> "13900000102".equals(text(other, R.id.tvAccountTel)));
    }

    /**
     * Covers refusals: a keyword with no match, a deactivated member, another company's member,
     * and a company whose user lacks the member-administrator role.
     */
    @Test
    public void memberManagementRefusalsAndNoMembers() {
        logIn("10000", "admin", "q5admin");
        VipManagerActivity list = Robolectric.buildActivity(VipManagerActivity.class).setup().get();
        settle(() -> list.getManagers().size() == 5);
        type(list, R.id.etInput, "没有这个会员");
        click(list, R.id.btQuery);
        settle(() -> list.findViewById(R.id.ivRefreshEmpty).getVisibility() == View.VISIBLE);
        // The empty view's text quotes the typed keyword.
        assertTrue(text(list, R.id.tv_empty).contains("\"没有这个会员\""));

        // Only the membership id is set; the detail screen loads the rest from the server, as the
        // name awaited below shows.
        BnVipManager stopped = new BnVipManager();                          // a deactivated member: the server refuses a log-in
        stopped.setMembershipId(104);
        VipManagerDetailActivity detail = openDetail(stopped, 0);
        settle(() -> "开通登录".equals(text(detail, R.id.tvReset)) && "东莞美达服饰".equals(text(detail, R.id.tvVipName)));
        settle(() -> !detailOf(detail).getDomain().isEmpty());
        click(detail, R.id.lyReset);
        settle(() -> "会员已停用，不能开通登录".equals(ShadowToast.getTextOfLatestToast()));

        BnVipManager foreign = new BnVipManager();                          // another company's member
        foreign.setMembershipId(201);
        openDetail(foreign, 0);
        // A member the server does not find is reported in a dialog, read through dialogMessage.
        settle(() -> "会员不存在".equals(dialogMessage()));

        // A second logIn replaces the saved credentials and token, so the next screens act as
        // company 20000's user.
        logIn("20000", "admin", "q5test");                                  // no member administrator role there
        VipManagerActivity list2 = Robolectric.buildActivity(VipManagerActivity.class).setup().get();
        settle(() -> list2.getManagers().size() == 1);
        VipManagerDetailActivity detail2 = openDetail(list2.getManagers().get(0), 0);
        settle(() -> "开通登录".equals(text(detail2, R.id.tvReset)) && "测试会员一号".equals(text(detail2, R.id.tvVipName)));
        settle(() -> !detailOf(detail2).getDomain().isEmpty());
        click(detail2, R.id.lyReset);
        settle(() -> detail2.getString(R.string.text_admin_error).equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, the server holds no user row for membership 201.
        assertEquals(null, row("memberUsers", "membershipId", 201));
    }

    /**
     * Covers the duplicate check: an empty keyword, a shared phone, a shared name, no match, and a
     * keyword the server rejects.
     */
    @Test
    public void duplicateMemberCheck() {
        logIn("10000", "admin", "q5admin");
        VipCfActivity cf = Robolectric.buildActivity(VipCfActivity.class).setup().get();
        click(cf, R.id.btQuery);                                            // nothing typed: refused by the app
        // No settle is needed here, because the empty-keyword toast is raised without a server
        // reply.
        assertEquals(cf.getString(R.string.vip_cf_keyword_empty), ShadowToast.getTextOfLatestToast());

        type(cf, R.id.etInput, "13900000102");                              // one phone, two members
        click(cf, R.id.btQuery);
        settle(() -> cf.getVipCfs().size() == 2);
        assertTrue(texts(cf).contains("M10002") && texts(cf).contains("M10005"));

        type(cf, R.id.etInput, "华南电子");                                  // one name, two members
        click(cf, R.id.btQuery);
        // The two matches for the name keyword arrive in a fixed order, M10001 before M10003.
        settle(() -> cf.getVipCfs().size() == 2 && "M10001".equals(cf.getVipCfs().get(0).getMembershipAccount()));
        assertEquals("M10003", cf.getVipCfs().get(1).getMembershipAccount());

        type(cf, R.id.etInput, "没有这个会员");                               // no members
        click(cf, R.id.btQuery);
        settle(() -> cf.findViewById(R.id.ivRefreshEmpty).getVisibility() == View.VISIBLE);
        // With no matches, the empty view replaces the list rather than showing above an empty
        // one.
        assertEquals(View.GONE, cf.findViewById(R.id.rvRefreshLoadmore).getVisibility());

        type(cf, R.id.etInput, "华");                                        // refused by the server: too short
        click(cf, R.id.btQuery);
        // The one-character keyword passes the app's own check and is refused by the server in a
        // dialog.
        settle(() -> "查重关键字至少2个字".equals(dialogMessage()));
    }

    /** Logs in as the start screen does with a saved log-in, then loads the simple tables the main screen caches. */
    private void logIn(String company, String user, String password) {
        CacheManager.getInstance().putString("userCom", company);
        CacheManager.getInstance().putString("userName", user);
        CacheManager.getInstance().putString("userPwd", password);
        // Clears the token, so the non-empty check below can only pass once this log-in has stored
        // a fresh one.
        ApiClient.saveToken("");
        Robolectric.buildActivity(StartActivity.class).setup();
        // Waits until the main screen's route was asked for, a token is saved and site info is
        // loaded.
        waitFor(() -> routes.asked("/zmrj/MainActivity") && !ApiClient.getToken().isEmpty() && ApiClient.getInfoSite() != null);
        // Replaces the recorder once this log-in has reached the main screen, so routes asked
        // later go to a new recorder.
        routes = RouteRecorder.install();
        // Blocks on the table request. Only the reply's data field is cached under "simpletab".
        String reply = ApiClient.getInstance().getJson("/cfg/tableSimpleCompany/call/list", new HashMap<String, Object>()).blockingFirst();
        CacheManager.getInstance().putString("simpletab", JSON.parseObject(reply).getString("data"));
    }

    /** Opens the detail screen as its route would; the fields are set too, the route tables' injection not running here. */
    private static VipManagerDetailActivity openDetail(BnVipManager bean, int tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VipManagerDetailActivity.class)
                .putExtra("bean", bean).putExtra("tabPos", tab);
        ActivityController<VipManagerDetailActivity> controller = Robolectric.buildActivity(VipManagerDetailActivity.class, intent);
        // The fields are set on the activity before setup(), so onCreate already sees the bean and
        // tab.
        controller.get().bean = bean;
        controller.get().tabPos = tab;
        VipManagerDetailActivity activity = controller.setup().get();
        click(activity, R.id.lyOrder);      // the detail tab loads at once; the screen's own delayed first load races its fragment
        return activity;
    }

    /** Runs the main looper, its clock moving on (animations, delays), until the condition holds. */
    private static void settle(BooleanSupplier condition) {
        // The 15-second limit is wall-clock time, so a state that never arrives ends the test with
        // "timed out".
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Each round advances the looper's clock by 50 ms, so delayed posts and animations
            // complete.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The real-time pause gives threads outside the main looper time to deliver
                // replies.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Returns the first VipManagerDetailFragment among the activity's fragments. Inside a settle
     * condition, its AssertionError propagates at once rather than being retried.
     */
    private static VipManagerDetailFragment detailOf(VipManagerDetailActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof VipManagerDetailFragment) return (VipManagerDetailFragment) f;
        }
        throw new AssertionError("no detail fragment");
    }

    private static String text(Activity activity, int id) {
        // A missing view or a view that is not a TextView throws instead of returning text.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> texts(Activity activity) {
        // Gathers the texts under the window's decor view into a new list, so dialogs outside the
        // window are not searched.
        return StartApp.texts(activity.getWindow().getDecorView(), new ArrayList<>());
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog is showing. A settle comparing a message with null keeps
        // waiting.
        if (dialog == null || !dialog.isShowing()) return null;
        // Only the platform's standard message view is read; a dialog with its own layout yields
        // null.
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static JSONObject row(String table, String field, Object value) {
        // Returns null when no row matches, as the check for membership 201 relies on.
        return server.find(table, field, value);
    }
}
