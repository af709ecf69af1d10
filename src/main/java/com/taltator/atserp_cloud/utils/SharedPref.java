/*
 * Wraps one private preferences file in static methods. The constructor must run once, with any
 * context, before the static readers and writers, because it sets the shared instance they all
 * use. Writes use commit(), so they finish before returning, and a missing key reads as an empty
 * string.
 */
package com.taltator.atserp_cloud.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {

    private static final String PREF_NAME = "atserp_cloud";
    private static SharedPreferences preferences;

    public SharedPref(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String readString(String key) {
        return preferences.getString(key, "");
    }

    public static void writeString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public static void removeData(String key) {
        preferences.edit().remove(key).commit();
    }

    /**
     * Unlike the other methods this one is on the instance, but it clears the same static file.
     */
    public void removeAllData() {
        preferences.edit().clear().commit();
    }
}
