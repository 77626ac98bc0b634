/*
 * Typed getters and setters over one SharedPreferences file. Each call looks the file up again,
 * and each setter opens its own editor and commits a single key. Several related keys are
 * therefore saved as separate commits rather than one atomic edit, as AppExitHelper.setPushToken
 * does with three keys. Getters return defValue when the key is absent. The put and Pref methods
 * at the end are aliases that forward to the matching set or get method.
 */
package kr.co.dordetro.owner.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every value lives in the single private file "DORDETRO_OWNER_SETTING". Reading a key stored under
 * another type throws ClassCastException.
 */
public class PreferenceUtil {

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences sp = context.getSharedPreferences("DORDETRO_OWNER_SETTING", Context.MODE_PRIVATE);
        // Returns defValue when the key was never written, which AppExitHelper relies on for the
        // one-shot channel reset flag.
        return sp.getBoolean(key, defValue);
    }

    /**
     * commit writes to disk synchronously on the calling thread, and its result is ignored.
     */
    public static void setBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences("DORDETRO_OWNER_SETTING", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences("DORDETRO_OWNER_SETTING", Context.MODE_PRIVATE);
        // The caller's defValue is returned as-is, so passing null can yield null.
        return sp.getString(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences sp = context.getSharedPreferences("DORDETRO_OWNER_SETTING", Context.MODE_PRIVATE);
        return sp.getInt(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences("DORDETRO_OWNER_SETTING", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // Like setBoolean, commit blocks the caller until the write finishes and its success
        // result is dropped.
        editor.commit();
    }

    public static long getLong(Context context, String key, long defValue) {
        SharedPreferences sp = context.getSharedPreferences("DORDETRO_OWNER_SETTING", Context.MODE_PRIVATE);
        return sp.getLong(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences("DORDETRO_OWNER_SETTING", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void setLong(Context context, String key, long value) {
        SharedPreferences sp = context.getSharedPreferences("DORDETRO_OWNER_SETTING", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * putBoolean, putString, putInt and putLong forward to the matching setter with the same
     * arguments.
     */
    public static void putBoolean(Context context, String key, boolean value) { setBoolean(context, key, value); }

    public static void putString(Context context, String key, String value) { setString(context, key, value); }

    public static void putInt(Context context, String key, int value) { setInt(context, key, value); }

    public static void putLong(Context context, String key, long value) { setLong(context, key, value); }

    /**
     * getPref and setPref read and write string values only.
     */
    public static String getPref(Context context, String key, String defValue) { return getString(context, key, defValue); }

    public static void setPref(Context context, String key, String value) { setString(context, key, value); }

}
