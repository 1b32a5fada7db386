/*
 * Keeps one SharedPreferences file in a static field. setActivity picks the file, and every getter
 * and setter works on it until the next setActivity. Any call made before the first setActivity
 * meets a null field and throws. After using another file, callers must switch back themselves.
 * Writes use apply, which updates memory at once and saves to disk in the background.
 */
package com.example.aipay.utlis;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the SharedPreferences file last chosen with setActivity ("user" or "bill_menu").
 */
public class SpUtil {
    private static SharedPreferences sp;

    public static void setActivity(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public static boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public static void setInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public static void setString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public static void setBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public static void clearAll() {
        // This clears only the file chosen last.
        sp.edit().clear().apply();
    }
}
