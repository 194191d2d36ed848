/*
 * Base for Robolectric tests run against Q5StubServer. One server starts before each test class
 * and stops after it, and its URL is published as the q5.server.url system property in between.
 * Before each test a RouteRecorder is installed into routes. waitFor, type, click and openStarted
 * drive screens and pump the main looper.
 */
package net.fenrevia.q5;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import net.fenrevia.q5.stub.Q5StubServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Tests that run the app against the stand-in Q5 server (stubs/server), started once a class on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Static, so every test of one class shares the same server.
     */
    protected static Q5StubServer server;
    protected RouteRecorder routes;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Q5StubServer.start();
        // Set before any test of the class runs and cleared in stopServer.
        System.setProperty("q5.server.url", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("q5.server.url");
    }

    @Before
    public void recordRoutes() {
        // A new recorder is installed before each test.
        routes = RouteRecorder.install();
    }

    /** Runs the main looper until the condition holds (the app's HTTP replies arrive on it). */
    protected static void waitFor(BooleanSupplier condition) {
        // Gives up after 30 s. The condition is checked before each idle and polled every 20 ms,
        // and an interrupt fails the test.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        // Idling runs the work the click posted to the main looper.
        ShadowLooper.idleMainLooper();
    }

    /** Opens the screen started last (through its route or not) with the Intent it was started with. */
    protected static Activity openStarted() {
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A start with no component fails the test.
        if (next == null || next.getComponent() == null) throw new AssertionError("no screen started");
        try {
            // Rebuilds that class by name with the same Intent, and setup runs its
            // create-to-resume lifecycle.
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
