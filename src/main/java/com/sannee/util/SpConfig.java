/*
 * Wraps one private SharedPreferences file behind a lazily created singleton, for reading strings
 * and writing them synchronously.
 */
package com.sannee.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences封装
 */
public class SpConfig {
    private static SpConfig instance;
    private final SharedPreferences sp;

    private SpConfig(Context context, String name) {
        sp = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's name takes effect. Later calls return the same instance whatever name
     * they pass.
     */
    public static SpConfig getInstance(Context context, String name) {
        if (instance == null) {
            instance = new SpConfig(context, name);
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    /**
     * @return true when the value was written
     */
    public boolean putString(String key, String value) {
        // commit writes to storage before it returns, so this blocks the calling thread.
        return sp.edit().putString(key, value).commit();
    }
}
