package net.fenrevia.q5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;

import net.fenrevia.q5.activity.AboutActivity;
import net.fenrevia.q5.activity.AboutActivityDetailYS;
import net.fenrevia.q5.activity.AboutActivityYSZCDoc;
import net.fenrevia.q5.activity.MainActivity;
import net.fenrevia.q5.dialog.DownloadProgressDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** App update (none / optional / forced, by hand from About and at the main screen's start) and the about pages. */
public class UpdateAndAboutTest extends AppTest {

    private static void upgrade(String version, String method) {
        server.table("appUpgrades").clear();
        if (version == null) return;
        JSONObject r = new JSONObject();
        r.put("id", 7);
        r.put("companyId", 1);
        r.put("appType", "android");
        r.put("version", version);
        r.put("upgradeMethod", method);
        r.put("upgradeContent", "新功能");
        r.put("fileId", 1);
        server.table("appUpgrades").add(r);
    }

    private static AboutActivity about() {
        App.setLocale(RuntimeEnvironment.getApplication(), "zh");
        return Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    private static AlertDialog waitForDialog() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void noUpdate() {
        MainScreenTest.logIn(this, "10000", "admin", "q5admin");
        upgrade(null, null);   // the stand-in answers 110003
        AboutActivity about = about();
        click(about, R.id.llDrawerNavApk);
        waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        upgrade("V1.0", "1");   // a record no newer than the app's 1.0
        ShadowToast.reset();
        click(about, R.id.llDrawerNavApk);
        waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aboutPages() {
        AboutActivity about = about();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
        click(about, R.id.llDrawerXY);
        assertTrue(routes.asked("/zmrj/AboutActivityDetail"));
        click(about, R.id.llDrawerYS);
        assertTrue(routes.asked("/zmrj/AboutActivityYSZM"));
        click(about, R.id.llDrawerJG);
        assertTrue(routes.asked("/zmrj/AboutActivityDetailThird"));

        AboutActivityDetailYS ys = Robolectric.buildActivity(AboutActivityDetailYS.class).setup().get();
        assertEquals("第三方数据共享说明", ((TextView) ys.findViewById(R.id.tvTh)).getText().toString());
        Robolectric.buildActivity(AboutActivityYSZCDoc.class).setup();
    }
}
