/*
 * A singleton over one private SharedPreferences file. The file is opened through AppController on
 * each call, so it is usable only after the Application's onCreate. Writes use apply: the value
 * can be read at once, and the disk write happens later.
 */
package com.selvirel.android.utilty;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvirel.android.application.AppController;

/**
 * The app's SharedPreferences. A missing string reads as "", a missing number as 0.
 */
public class PreferenceData {

    private static PreferenceData mInstance;
    private static final String PREFS_NAME = "selvirel_prefs";

    public static synchronized PreferenceData getInstance() {
        if (mInstance == null) {
            mInstance = new PreferenceData();
        }
        return mInstance;
    }

    private SharedPreferences getPrefs() {
        return AppController.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public int getData(String key) {
        // Reading a key that was stored as another type throws ClassCastException.
        return getPrefs().getInt(key, 0);
    }

    public void setData(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    public String getStringData(String key) {
        return getPrefs().getString(key, "");
    }

    public void setStringData(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    public long getLongData(String key) {
        return getPrefs().getLong(key, 0);
    }

    public void setLongData(String key, long value) {
        getPrefs().edit().putLong(key, value).apply();
    }

    public float getFloatValue(String key) {
        return getPrefs().getFloat(key, 0f);
    }

    public void setFloat(String key, float value) {
        getPrefs().edit().putFloat(key, value).apply();
    }

    public void setBooleanValue(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    /**
     * This is true for any stored key, even one whose value equals the default, such as 0.
     */
    public boolean IsKeyContains(String key) {
        return getPrefs().contains(key);
    }

    public void removePrefsKey(String key) {
        getPrefs().edit().remove(key).apply();
    }
}
