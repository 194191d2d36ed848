/*
 * Process-wide registry of activities, reached only through getInstance, whose holder class builds
 * the one instance on first use. Callers register activities with addActivity and drop them with
 * removeActivity; finishAllActivities and exitApp act on whatever is still listed.
 */
package net.fenrevia.libroot.ui;

import android.app.Activity;

import net.fenrevia.libroot.util.BackgroundRunner;

import java.util.LinkedList;

public class ActivityStack {

    private LinkedList<Activity> activities = null;

    private ActivityStack() {
        activities = new LinkedList<>();
    }

    /**
     * No duplicate check, so adding the same activity twice lists it twice, and each
     * removeActivity drops only one entry.
     */
    public void addActivity(Activity atv) {
        activities.add(atv);
    }

    public void removeActivity(Activity atv) {
        if (atv != null) {
            if (activities.contains(atv))
                activities.remove(atv);
        }
    }

    /**
     * Only asks each activity to finish; the list itself is left unchanged here.
     */
    public void finishAllActivities() {
        for (Activity _atv : activities) {
            if (_atv != null) {
                _atv.finish();
            }
        }
    }

    /** 应用程序推出，收回资源 */
    public void exitApp() {
        // Stops background work first, then finishes activities, then kills the process, with
        // System.exit as a second exit call.
        try {
            BackgroundRunner.shutdown();
            finishAllActivities();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 内部类实现 */
    private static final class SingletonHolder {
        /**
         * The JVM initializes this class only once, on the first getInstance call, which makes
         * creation lazy and single.
         */
        static final ActivityStack INSTANCE = new ActivityStack();
    }

    /** 获取本单例对象 */
    public static final ActivityStack getInstance() {
        return SingletonHolder.INSTANCE;
    }
}
