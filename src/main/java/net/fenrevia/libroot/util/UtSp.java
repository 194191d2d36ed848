/*
 * Gives the CacheManager singleton under another name and has no state of its own.
 */
package net.fenrevia.libroot.util;

/**
 * 旧名，即 CacheManager
 */
public class UtSp {

    private UtSp() {
    }

    public static final CacheManager self() {
        return CacheManager.getInstance();
    }
}
