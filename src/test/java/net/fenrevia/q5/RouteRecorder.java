package net.fenrevia.q5;

import android.content.Intent;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.template.ILogger;
import com.alibaba.android.arouter.launcher.ARouter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** ARouter's logger for the tests and the start command: keeps its warnings, such as a path asked for that no route table holds. */
public class RouteRecorder implements ILogger {

    /**
     * ARouter's warnings and errors, in the order they arrive. Only callers clear it; StartApp
     * does after each screen.
     */
    public final List<String> warnings = new ArrayList<>();

    public static RouteRecorder install() {
        RouteRecorder recorder = new RouteRecorder();
        ARouter.setLogger(recorder);
        return recorder;
    }

    /** Whether ARouter was asked for the path: a warning names it, or the screen started last is its route's. */
    public boolean asked(String path) {
        // The brackets make the match exact, so "/zmrj/About" doesn't match a warning about
        // "/zmrj/AboutActivityDetail".
        for (String w : warnings) if (w.contains("[" + path + "]")) return true;
        // peek leaves the intent queued, so openStarted can still take it after this check.
        Intent last = Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (last == null || last.getComponent() == null) return false;
        Postcard route = ARouter.getInstance().build(path);
        // Fills the postcard's destination class from the loaded route tables, for comparison with
        // the started component.
        LogisticsCenter.completion(route);
        return last.getComponent().getClassName().equals(route.getDestination().getName());
    }

    @Override public void showLog(boolean show) { }
    @Override public void showStackTrace(boolean show) { }
    @Override public void debug(String tag, String message) { }
    @Override public void info(String tag, String message) { }
    /**
     * Errors are kept with the warnings; debug and info messages are dropped.
     */
    @Override public void warning(String tag, String message) { warnings.add(message); }
    @Override public void error(String tag, String message) { warnings.add(message); }
    @Override public void error(String tag, String message, Throwable e) { warnings.add(message); }
    @Override public void monitor(String message) { }
    @Override public boolean isMonitorMode() { return false; }
    @Override public String getDefaultTag() { return "ARouter"; }
}
