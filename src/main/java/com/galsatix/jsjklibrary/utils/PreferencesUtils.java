/*
 * Reads and writes strings and booleans in the app's default SharedPreferences. Each call fetches
 * the preferences again from the given Context. The shorter getter overloads default to an empty
 * string and to false.
 */
package com.galsatix.jsjklibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 应用默认SharedPreferences的存取
 */
public class PreferencesUtils {

    private static SharedPreferences getPreferences(Context context) {
        // Returns the same default file for any Context of this app, so values written from one
        // screen are read back from another.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getAppString(Context context, String key) {
        return getAppString(context, key, "");
    }

    public static String getAppString(Context context, String key, String defaultValue) {
        // getString throws ClassCastException if the key was stored with a non-string type, and
        // the same holds for getBoolean.
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void putAppString(Context context, String key, String value) {
        // apply updates the in-memory map at once and writes to disk in the background, so a get
        // straight afterwards already sees the value.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static boolean getAppBoolean(Context context, String key) {
        // A key that was never written reads as false.
        return getAppBoolean(context, key, false);
    }

    public static boolean getAppBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void putAppBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }
}
