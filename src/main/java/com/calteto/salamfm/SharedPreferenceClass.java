/*
 * Static helpers over one private preferences file store and read string, int and boolean values
 * by key, and keep a toolbar color in a second file. The SharedPreferences object and its editor
 * are each cached in a static field on first use. Missing keys read back as an empty string, false
 * or 0.
 */
package com.calteto.salamfm;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceClass {

    public static final String MY_PREFS_NAME = "MyPrefsFileFile";
    public static final String LINK = "URL_LINK";


    /**
     * Set on first use and kept for the process; later calls ignore the context they pass.
     */
    private static SharedPreferences msharedPreferences;

    private static SharedPreferences getSharedPref(Context context) {
        if (msharedPreferences == null) {
            msharedPreferences = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        }
        return msharedPreferences;
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        // One editor is shared, so puts from separate calls collect in a single pending batch
        // until apply.
        if (editor == null) {
            editor = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
        }
        return editor;
    }

    private static SharedPreferences.Editor editor;

    public static void storeKey(Context context, String key, String key_value) {
        // Both getEditor calls return the same cached editor, so apply commits the put made just
        // before; apply writes to disk asynchronously.
        getEditor(context).putString(key, key_value);
        getEditor(context).apply();
    }
    /**
     * Not static, so unlike its siblings it needs an instance to call.
     */
    public  void storeKey(Context context, String key, int key_value) {
        getEditor(context).putInt(key, key_value);
        getEditor(context).apply();
    }
    public static void storeKey(Context context, String key, Boolean key_value) {
        getEditor(context).putBoolean(key, key_value);
        getEditor(context).apply();
    }

    public static String getStoredKey(Context context, String key) {
        // An absent key returns an empty string rather than null.
        return getSharedPref(context).getString(key, "");
    }

    public static Boolean getbooleanStoredKey(Context context, String key) {
        return getSharedPref(context).getBoolean(key, false);
    }

    public static int getintStoredKey(Context context, String key) {
        return getSharedPref(context).getInt(key, 0);
    }
    public static void storeColor(int color, Context context){
        // Uses a separate "toolbarcolor" file, opened fresh on each call, so the color is kept
        // apart from the other keys.
        SharedPreferences sharedPreferences = context.getSharedPreferences("toolbarcolor", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("color", color);
        editor.apply();
    }
    public static int getStoredColor(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("toolbarcolor", Context.MODE_PRIVATE);
        // With nothing stored, the default is the colorPrimary resource id, not a resolved color
        // value.
        return sharedPreferences.getInt("color", R.color.colorPrimary);
    }


}
