package net.fenrevia.q5;

import static org.junit.Assert.assertTrue;

import net.fenrevia.q5.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withoutSavedLoginAsksForTheLoginScreen() {
        RouteRecorder routes = RouteRecorder.install();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(routes.asked("/zmrj/LoginActivity"));
        assertTrue(start.isFinishing());
    }
}
