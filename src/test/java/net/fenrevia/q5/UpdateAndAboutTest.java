/*
 * Drives the app's update check against the server's appUpgrades table. upgrade puts in at most
 * one record, and the tests trigger the check from the About screen or by opening the main screen.
 * waitForDialog and tap then drive the resulting AlertDialog. downloadAndInstall wires the
 * download service into the host before tapping download, then waits for the install intent.
 * aboutPages checks the version text and the routes the About entries ask for.
 */
package net.fenrevia.q5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.liulishuo.filedownloader.services.FileDownloadService;

import net.fenrevia.q5.activity.AboutActivity;
import net.fenrevia.q5.activity.AboutActivityDetailYS;
import net.fenrevia.q5.activity.AboutActivityYSZCDoc;
import net.fenrevia.q5.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** App update (none / optional / forced, by hand from About and at the main screen's start) and the about pages. */
public class UpdateAndAboutTest extends AppTest {

    private static void upgrade(String version, String method) {
        // Cleared on each call, so the table holds one record at most; a null version leaves it
        // empty.
        server.table("appUpgrades").clear();
        if (version == null) return;
        JSONObject r = new JSONObject();
        r.put("id", 7);
        r.put("companyId", 1);
        r.put("appType", "android");
        r.put("version", version);
        // In these tests, method "1" gives the optional update dialog and "2" the forced one.
        r.put("upgradeMethod", method);
        r.put("upgradeContent", "新功能");
        r.put("fileId", 1);
        server.table("appUpgrades").add(r);
    }

    private static AboutActivity about() {
        // The locale is set to zh before the screen is built, so the Chinese texts the tests
        // compare against are the ones shown.
        App.setLocale(RuntimeEnvironment.getApplication(), "zh");
        return Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    private static AlertDialog waitForDialog() {
        // The update check answers asynchronously, so this polls until the newest dialog is an
        // AlertDialog that is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper lets the work the click posted run before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /** Taps "download" (once a JVM: the download path is fixed at the first use): the host binds FileDownloader's service as a device would. */
    private static void downloadAndInstall(AlertDialog dialog) {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        // The service is built in this process and its binder is registered for the bind intent,
        // so the app's bind succeeds without a separate process.
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        // Lets the app's check for permission to install packages pass, so the flow goes on to the
        // install intent.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        tap(dialog, DialogInterface.BUTTON_POSITIVE);
        // A one-element array, because the lambda below can only capture effectively final locals.
        Intent[] install = new Intent[1];
        waitFor(() -> {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);   // the downloader's replies come delayed on the main looper
            Intent i = shadowOf(app).getNextStartedActivity();
            // Started activities other than ACTION_VIEW are skipped; the first view intent is kept
            // and ends the wait.
            if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) install[0] = i;
            return install[0] != null;
        });
        assertEquals("content://net.fenrevia.q5.fileprovider/upgrade/v_V1.1.apk", install[0].getData().toString());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The downloaded file must hold its full 4096 bytes in the upgrade directory.
        assertEquals(4096, new File(AppPaths.upgradeDir, "v_V1.1.apk").length());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());   // the progress dialog closed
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
        // Polls because the toast follows the server's reply.
        waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        upgrade("V1.0", "1");   // a record no newer than the app's 1.0
        // Resetting toasts makes the second wait need a fresh toast, not the one left by the first
        // check.
        ShadowToast.reset();
        click(about, R.id.llDrawerNavApk);
        waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // No update dialog was shown in either case.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void optionalUpdateFromAbout() {
        MainScreenTest.logIn(this, "10000", "admin", "q5admin");
        upgrade("V1.1", "1");
        AboutActivity about = about();
        click(about, R.id.llDrawerNavApk);
        AlertDialog dialog = waitForDialog();
        assertTrue(message(dialog).startsWith("发现新版本，是否下载更新？"));
        // The negative button only dismisses the optional dialog; clicking again reopens it for
        // the download path.
        tap(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());

        click(about, R.id.llDrawerNavApk);
        downloadAndInstall(waitForDialog());
    }

    @Test
    public void forcedUpdateAtTheMainScreen() {
        MainScreenTest.logIn(this, "10000", "admin", "q5admin");
        upgrade("V1.1", "2");
        MainActivity main = MainScreenTest.openMain();
        AlertDialog dialog = waitForDialog();
        assertTrue(message(dialog).startsWith("发现新版本，需要更新后才能使用。"));
        // Back does not dismiss the forced dialog, so its only way out is the exit button, which
        // finishes the main screen.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        tap(dialog, DialogInterface.BUTTON_NEGATIVE);   // exit
        assertTrue(main.isFinishing());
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

        // The detail pages are built directly here rather than through the routes asked above; the
        // last one only has to set up without throwing.
        AboutActivityDetailYS ys = Robolectric.buildActivity(AboutActivityDetailYS.class).setup().get();
        assertEquals("第三方数据共享说明", ((TextView) ys.findViewById(R.id.tvTh)).getText().toString());
        Robolectric.buildActivity(AboutActivityYSZCDoc.class).setup();
    }
}
