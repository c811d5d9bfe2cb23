/*
 * A static helper that writes one boolean with apply(), so the disk write happens in the
 * background.
 */
package preferences;

import android.content.SharedPreferences;

/**
 * Stores one boolean preference.
 */
public final class PrefsBooleanWriter {

    private PrefsBooleanWriter() {
    }

    public static void putBoolean(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
