/*
 * Reads and writes typed values (String, int, boolean, long) in one private SharedPreferences file
 * named by NAME, so every key shares a single namespace whatever its type. Each public method
 * opens that file from the given Context and passes it to a private overload that does the actual
 * access. Reads catch any exception, print it and return the caller's default. Writes and removals
 * go through an Editor finished with apply(), so the new value is visible in memory at once and is
 * written to disk in the background; any failure is printed and swallowed.
 */
package com.tordera.map2p.tool;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

    /**
     * Single file name used by every accessor here; values stored under another name are not
     * visible through this class.
     */
    private static final String NAME = "Preference";

    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    private static SharedPreferences getSharedPreferences(Context context, String preferenceName) {
        return context.getSharedPreferences(preferenceName,
                Context.MODE_PRIVATE);
    }

    public static String getStringValue(Context context, String key,
                                        String defaultValue) {
        SharedPreferences sp = getSharedPreferences(context, NAME);
        return getSettingString(sp, key, defaultValue);
    }

    private static String getSettingString(SharedPreferences sp, String key,
                                           String defaultValue) {

        // getString throws ClassCastException when the key holds a non-String value; that case,
        // like any other exception, returns defaultValue instead.
        try {
            return sp.getString(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }

    }

    /**
     * A missing key yields the empty string rather than null.
     */
    public static String getStringValue(Context context, String key) {
        SharedPreferences sp = getSharedPreferences(context,
                NAME);
        return getSettingString(sp, key, "");
    }

    public static void saveStringValue(Context context, String key,
                                       String value) {
        SharedPreferences sp = getSharedPreferences(context,
                NAME);
        saveSettingValue(sp, key, value);
    }

    private static void saveSettingValue(SharedPreferences sp, String key,
                                         String value) {

        try {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            // apply() returns before the disk write finishes; a read right after it still sees the
            // new value because the in-memory copy is updated first.
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The int, boolean and long writers share one name, so the compile-time type of value picks
     * the putX call: a literal 5 is stored as an int and 5L as a long, and it must be read back
     * with the matching getter.
     */
    public static void saveSettingValue(Context context, String key, int value) {
        SharedPreferences sp = getSharedPreferences(context, NAME);
        saveSettingValue(sp, key, value);
    }

    private static void saveSettingValue(SharedPreferences sp, String key,
                                         int value) {

        try {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static int getSettingInteger(Context context, String key,
                                        int defaultValue) {

        SharedPreferences sp = getSharedPreferences(context, NAME);
        return getSettingInteger(sp, key, defaultValue);
    }

    private static int getSettingInteger(SharedPreferences sp, String key,
                                         int defaultValue) {

        try {
            // Reading an int from a key stored as a long throws ClassCastException, which is
            // caught here and turns into defaultValue.
            return sp.getInt(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }

    }

    /**
     * Defaults to 0, so an absent key and a stored 0 look the same; isKeyExist tells them apart.
     */
    public static int getSettingInteger(Context context, String key) {
        SharedPreferences sp = getSharedPreferences(context, NAME);
        return getSettingInteger(sp, key, 0);
    }

    public static void saveSettingValue(Context context, String key,
                                        boolean value) {

        SharedPreferences sp = getSharedPreferences(context, NAME);
        saveSettingValue(sp, key, value);
    }

    private static void saveSettingValue(SharedPreferences sp, String key,
                                         boolean value) {

        try {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean getSettingBoolean(Context context, String key,
                                            boolean defaultValue) {

        SharedPreferences sp = getSharedPreferences(context, NAME);
        return getSettingBoolean(sp, key, defaultValue);
    }

    private static boolean getSettingBoolean(SharedPreferences sp, String key,
                                             boolean defaultValue) {

        try {
            return sp.getBoolean(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static void saveSettingValue(Context context, String key,
                                        long value) {

        SharedPreferences sp = getSharedPreferences(context, NAME);
        saveSettingValue(sp, key, value);
    }

    private static void saveSettingValue(SharedPreferences sp, String key,
                                         long value) {

        try {
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static long getSettingLong(Context context, String key,
                                      long defaultValue) {

        SharedPreferences sp = getSharedPreferences(context, NAME);
        return getSettingLong(sp, key, defaultValue);
    }

    private static long getSettingLong(SharedPreferences sp, String key,
                                       long defaultValue) {

        try {
            return sp.getLong(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }

    }

    public static void removeSettingValue(Context context, String key) {
        SharedPreferences sp = getSharedPreferences(context, NAME);
        removeSettingValue(sp, key);
    }

    private static void removeSettingValue(SharedPreferences sp, String key) {

        try {
            SharedPreferences.Editor editor = sp.edit();
            // Removing a key that is absent is allowed and leaves the file unchanged.
            editor.remove(key);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isKeyExist(Context context, String key) {
        SharedPreferences sp = getSharedPreferences(context, NAME);
        return isKeyExist(sp, key);
    }

    /**
     * True for a key of any stored type, not only the type the caller expects.
     */
    private static boolean isKeyExist(SharedPreferences sp, String key) {
        return sp.contains(key);
    }
}
