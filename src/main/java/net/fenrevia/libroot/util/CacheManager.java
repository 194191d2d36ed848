/*
 * Process-wide key-value cache over one SharedPreferences file. init stores the application
 * Context, and prefs() opens the file lazily, throwing if init never ran. Reads go through getAll,
 * so each getter converts whatever type was stored, and writes use apply. The differently named
 * getters, setters and instance accessors all reach the same methods and the single instance.
 */
package net.fenrevia.libroot.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 本地缓存（SharedPreferences 键值存储）
 */
public class CacheManager {

    private static final String SP_NAME = "libroot_cache";

    private static Context appContext = null;

    private SharedPreferences sp = null;

    private CacheManager() {
    }

    /** 由 Application 初始化 */
    public static void init(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            appContext = app != null ? app : context;
            // Clearing sp makes the next prefs() call reopen the file with the new Context.
            getInstance().sp = null;
        }
    }

    static Context getContext() {
        return appContext;
    }

    private synchronized SharedPreferences prefs() {
        if (sp == null) {
            if (appContext == null) {
                throw new IllegalStateException("CacheManager.init(Context) not called");
            }
            sp = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return sp;
    }

    private Object value(String key) {
        // getAll gives the raw stored value, which avoids the ClassCastException a typed getter
        // throws when a key holds another type; a missing key yields null.
        return prefs().getAll().get(key);
    }

    /** 取字符串，不存在时返回 "" */
    @NonNull
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        Object value = value(key);
        // Any stored type becomes text, so an int 5 reads as "5"; only a missing key gives
        // defValue.
        return value != null ? value.toString() : defValue;
    }

    public String getStringOrDefault(String key, String defValue) {
        return getString(key, defValue);
    }

    @NonNull
    public String get(String key) {
        return getString(key, "");
    }

    /** 取缓存，不存在时返回 null */
    @Nullable
    public String getCache(String key) {
        return getString(key, null);
    }

    @Nullable
    public String readCache(String key) {
        return getString(key, null);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        Object value = value(key);
        if (value instanceof Number) {
            // Numbers narrow to int, so a stored float of 3.9 reads as 3.
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                // Text is trimmed before parsing, so " 42 " reads as 42; text that is not a number
                // falls back to defValue.
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return defValue;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        Object value = value(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            // Only "true" in any case gives true; other text such as "yes" reads false rather than
            // defValue, while other stored types give defValue.
            return Boolean.parseBoolean((String) value);
        }
        return defValue;
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background.
        prefs().edit().putString(key, value).apply();
    }

    public void setString(String key, String value) {
        putString(key, value);
    }

    public void putCache(String key, String value) {
        putString(key, value);
    }

    public void save(String key, String value) {
        putString(key, value);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /** 按值的类型存入，null 则删除 */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        // Removing the key makes later reads return the getter's default.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Types with no typed slot, such as Double, are stored as text: 1.5 becomes "1.5",
            // which getInt then cannot parse, so it returns its default.
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /** 内部类实现 */
    private static final class SingletonHolder {
        /**
         * The holder class loads on first use, so the instance is created lazily and only once.
         */
        static final CacheManager INSTANCE = new CacheManager();
    }

    /** 获取本单例对象 */
    public static final CacheManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static final CacheManager instance() {
        return SingletonHolder.INSTANCE;
    }

    public static final CacheManager self() {
        return SingletonHolder.INSTANCE;
    }

    public static final CacheManager get() {
        return SingletonHolder.INSTANCE;
    }
}
