/*
 * Callback with no arguments and no result, run through call().
 */
package net.fenrevia.libroot.callback;

/**
 *
 * 无参回调
 *
 */
public interface Callback {

    void call();

}
