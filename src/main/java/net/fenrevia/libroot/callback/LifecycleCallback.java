/*
 * Receives activity lifecycle events; BaseActivity forwards its five lifecycle steps, passing
 * itself as the context.
 */
package net.fenrevia.libroot.callback;

import android.content.Context;

/**
 *
 * 生命周期回调
 *
 */
public interface LifecycleCallback {

    void onCreate(Context context);

    void onResume(Context context);

    void onPause(Context context);

    void onStop(Context context);

    void onDestroy(Context context);
}
