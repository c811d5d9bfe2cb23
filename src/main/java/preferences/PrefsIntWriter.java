/*
 * A static helper; each call opens its own editor and applies a single int key.
 */
package preferences;

import android.content.SharedPreferences;

/**
 * Stores one int preference.
 */
public final class PrefsIntWriter {

    private PrefsIntWriter() {
    }

    public static void putInt(SharedPreferences prefs, String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
