// Stand-in for the XDroidMvp library (not served by any registry): only the members this app calls.
package cn.droidlover.xdroidmvp.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Private SharedPreferences kept under one file name. Writes are committed at once.
 */
public class SharedPref {

    private SharedPreferences sharedPreferences;

    public SharedPref(String fileName, Context context) {
        sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return sharedPreferences.getInt(key, defValue);
    }

    public void putString(String key, String value) {
        sharedPreferences.edit().putString(key, value).commit();
    }

    public void putBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).commit();
    }

    /**
     * Stores an Integer or Boolean under its own type, so getInt/getBoolean read it back; any
     * other value is stored as its toString().
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.commit();
    }

    /**
     * Sets a string value, replacing any earlier one.
     */
    public void initString(String key, String value) {
        putString(key, value);
    }

    /**
     * Removes every value in this file.
     */
    public void clear() {
        sharedPreferences.edit().clear().commit();
    }
}
