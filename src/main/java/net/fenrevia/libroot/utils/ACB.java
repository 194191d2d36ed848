/*
 * Holds one lazily created ACB instance, handed out by getInstance. Its getLifecycleCallback
 * returns null on every call, so callers must handle having no callback.
 */
package net.fenrevia.libroot.utils;

import androidx.annotation.Nullable;

import net.fenrevia.libroot.callback.LifecycleCallback;

/**
 * 全局 Activity 生命周期回调
 */
public class ACB {

    private ACB() {
    }

    /** 无人设置回调，恒为 null */
    @Nullable
    public LifecycleCallback getLifecycleCallback() {
        return null;
    }

    /** 内部类实现 */
    private static final class SingletonHolder {
        static final ACB INSTANCE = new ACB();
    }

    /** 获取本单例对象 */
    public static final ACB getInstance() {
        return SingletonHolder.INSTANCE;
    }
}
