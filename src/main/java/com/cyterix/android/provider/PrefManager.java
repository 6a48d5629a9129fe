/*
 * Wraps one private SharedPreferences file named cyterix_app. It writes strings and ints and reads
 * ints back.
 */
package com.cyterix.android.provider;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {

    private final SharedPreferences pref;

    public PrefManager(Context context) {
        pref = context.getSharedPreferences("cyterix_app", Context.MODE_PRIVATE);
    }

    public void setString(String key, String value) {
        // apply writes to disk in the background and returns at once, but later reads in the same
        // process already see the new value.
        pref.edit().putString(key, value).apply();
    }

    /**
     * 0 when the key was never set.
     */
    public int getInt(String key) {
        return pref.getInt(key, 0);
    }

    public void setInt(String key, int value) {
        pref.edit().putInt(key, value).apply();
    }
}
