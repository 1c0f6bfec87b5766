package app.net;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * Static wrappers around the preferences returned by
 * PreferenceManager.getDefaultSharedPreferences(context). The getters fall back to the default
 * when that result is null; the setters do not check it.
 */
public final class SharedPrefsHelper {

    /**
     * Gets a shared preference value of type Int.
     *
     * @param context The application context.
     * @param key The preference key.
     * @param defaultValue The default value to return if the preference is not found.
     * @return The preference value, or the default value if not found.
     */
    public static final int getInt(Context context, String key, int defaultValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // If the key holds a value of another type, getInt throws ClassCastException rather than
        // returning the default.
        return preferences != null ? preferences.getInt(key, defaultValue) : defaultValue;
    }

    /**
     * Gets a shared preference value of type String.
     *
     * @param context The application context.
     * @param key The preference key.
     * @param defaultValue The default value to return if the preference is not found.
     * @return The preference value, or the default value if not found.
     */
    public static final String getString(Context context, String key, String defaultValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences != null) {
            // A null result, possible only when defaultValue is null, leaves defaultValue as the
            // return value.
            String value = preferences.getString(key, defaultValue);
            if (value != null) {
                defaultValue = value;
            }
        }
        return defaultValue;
    }

    /**
     * Gets a shared preference value of type Boolean.
     *
     * @param context The application context.
     * @param key The preference key.
     * @param defaultValue The default value to return if the preference is not found.
     * @return The preference value, or the default value if not found.
     */
    public static final boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // As with the other getters, a stored value of another type throws instead of falling
        // back.
        return preferences != null ? preferences.getBoolean(key, defaultValue) : defaultValue;
    }

    /**
     * Sets a shared preference value of type Boolean.
     *
     * @param context The application context.
     * @param key The preference key.
     * @param newValue The new value to be set.
     */
    public static final void putBoolean(Context context, String key, Boolean newValue) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // A null value is stored as false, so the key is set rather than removed.
        editor.putBoolean(key, newValue != null ? newValue.booleanValue() : false);
        // apply updates the in-memory preferences at once and writes to disk in the background
        // without reporting failures.
        editor.apply();
    }

    /**
     * Sets a shared preference value of type String.
     *
     * @param context The application context.
     * @param key The preference key.
     * @param newValue The new value to be set.
     */
    public static final void putString(Context context, String key, String newValue) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Passing null for newValue removes the key, as the SharedPreferences editor treats it
        // like remove.
        editor.putString(key, newValue);
        editor.apply();
    }
}
