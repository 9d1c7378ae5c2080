/*
 * Singleton whose typed getters and setters each go through one private SharedPreferences file
 * named "myFileSystem". That file is looked up again on every call through MyApplication's
 * context, so MyApplication.onCreate must have run first. Writes use apply: they return before
 * reaching disk, yet a later read in the same process already sees the new value.
 */
package ixdebex.icetea09.com.jwcardfirebase.myFileSystem;

import android.content.Context;
import android.content.SharedPreferences;

import ixdebex.icetea09.com.jwcardfirebase.MyApplication;

/**
 * The device's key-value store (home check marks, card counts, recent cards), kept in
 * SharedPreferences.
 */
public class myFileSystem {

    static myFileSystem instance = null;

    public static myFileSystem getInstance() {
        if (instance == null) {
            instance = new myFileSystem();
        }
        return instance;
    }

    /**
     * Fetched on each call instead of being kept in a field, so nothing is read before the
     * application context exists.
     */
    SharedPreferences prefs() {
        return MyApplication.getContext().getSharedPreferences("myFileSystem", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void setString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /** Removes the key whatever type its value has. */
    public void removeString(String key) {
        prefs().edit().remove(key).apply();
    }
}
