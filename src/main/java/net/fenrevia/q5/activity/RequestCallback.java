/*
 * View-side hook called when a request finishes, whether it succeeded or failed.
 */
package net.fenrevia.q5.activity;

public interface RequestCallback {
    void onFinish();
}
