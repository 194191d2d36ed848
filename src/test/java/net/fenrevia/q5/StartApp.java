/*
 * Runs the app's launcher activity under Robolectric from the command line, with Q5StubServer
 * started first and its URL published as the system property q5.server.url. main runs the nested
 * Launch test through JUnitCore. Launch resolves the launcher activity from the package manager
 * and builds each screen in turn, following the activity each one starts. It then prints the
 * visible texts of the last screen and of any dialog still showing, using texts, which walks a
 * view tree depth first.
 */
package net.fenrevia.q5;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import net.fenrevia.q5.stub.Q5StubServer;

import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: launches the activity that the manifest names as launcher, under Robolectric,
 * from the real Application class, against the stand-in Q5 server (stubs/server) on 127.0.0.1, follows the screens it
 * opens and prints the texts on the screen it reaches.
 */
public class StartApp {

    public static void main(String[] args) throws Exception {
        // The server and the property come first so that everything created during the JUnit run
        // already sees the URL.
        Q5StubServer server = Q5StubServer.start();
        System.setProperty("q5.server.url", server.url());
        System.out.println("Stand-in Q5 server: " + server.url());
        Result result = JUnitCore.runClasses(Launch.class);
        server.stop();
        // Failure traces go to stderr after the server stops; the exit status is 0 only when the
        // run succeeded, otherwise 1.
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
            // The first activity that answers MAIN with the LAUNCHER category in this package is
            // used; if none answers, get(0) throws and the test fails.
            Intent intent = new Intent(main).setClassName(app, found.get(0).activityInfo.name);
            RouteRecorder routes = RouteRecorder.install();
            System.out.println("Application: " + app.getClass().getName());
            Activity screen = null;
            // Follows at most five screens. Each pass builds the screen from the current intent,
            // lets the main looper run its posted work, then takes the next activity that screen
            // started; a null intent ends the chain. Since intent starts non-null, the body runs
            // at least once, so screen is set when the loop ends.
            for (int i = 0; i < 5 && intent != null; i++) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                System.out.println("Screen: " + type.getName());
                screen = Robolectric.buildActivity(type, intent).setup().get();
                ShadowLooper.idleMainLooper();
                intent = Shadows.shadowOf(app).getNextStartedActivity();
                // Warnings collected while this screen started are printed once, then cleared so
                // the next screen shows only its own.
                routes.warnings.forEach(w -> System.out.println("ARouter: " + w));
                routes.warnings.clear();
            }
            System.out.println("Texts on " + screen.getClass().getSimpleName() + ":");
            print(screen.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only the most recent dialog is checked, and it is printed only while it is still
            // showing.
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog " + dialog.getClass().getSimpleName() + ":");
                print(dialog.getWindow().getDecorView());
            }
        }

        private static void print(View view) {
            for (String text : texts(view, new ArrayList<>())) System.out.println("  " + text);
        }
    }

    /** The non-empty texts of the visible TextViews (buttons and fields too) under a view. */
    public static List<String> texts(View view, List<String> into) {
        // A view that is INVISIBLE or GONE hides its whole subtree, so its children are never
        // visited.
        if (view.getVisibility() != View.VISIBLE) return into;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty text falls back to the hint, so an empty field with the hint "Name" gives
            // "Name"; a view with neither adds nothing.
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) into.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), into);
        }
        // Returns the same list it was given, filled in depth-first order.
        return into;
    }
}
