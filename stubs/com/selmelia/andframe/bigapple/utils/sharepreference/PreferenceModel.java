// Stand-in for the absent bigapple Android framework (com.selmelia.andframe.bigapple).
package com.selmelia.andframe.bigapple.utils.sharepreference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;

/**
 * Typed key/value settings kept in the application's default SharedPreferences.
 */
public class PreferenceModel {

    private final SharedPreferences preferences;

    private PreferenceModel(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static PreferenceModel instance(Context context) {
        return new PreferenceModel(context);
    }

    /**
     * The stored value of the given type, or defaultValue when nothing is stored under key.
     */
    public Object getSystemProperties(String key, Object defaultValue, Types type) {
        switch (type) {
        case BOOLEAN:
            return preferences.getBoolean(key, (Boolean) defaultValue);
        case INTEGER:
            return preferences.getInt(key, (Integer) defaultValue);
        case LONG:
            return preferences.getLong(key, (Long) defaultValue);
        case FLOAT:
            return preferences.getFloat(key, (Float) defaultValue);
        default:
            return preferences.getString(key, (String) defaultValue);
        }
    }

    public void saveSystemProperties(String key, Object value, Types type) {
        SharedPreferences.Editor editor = preferences.edit();
        switch (type) {
        case BOOLEAN:
            editor.putBoolean(key, (Boolean) value);
            break;
        case INTEGER:
            editor.putInt(key, (Integer) value);
            break;
        case LONG:
            editor.putLong(key, (Long) value);
            break;
        case FLOAT:
            editor.putFloat(key, (Float) value);
            break;
        default:
            editor.putString(key, (String) value);
        }
        editor.commit();
    }
}
