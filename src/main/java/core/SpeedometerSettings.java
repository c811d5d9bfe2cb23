/*
 * Copies the main screen's preferences into final fields when constructed, so a change made while
 * the screen runs shows only once a new instance is built. Missing keys fall back to defaults:
 * every display switch on except the satellite count, unit 0, portrait and colour code 5, which
 * gives white like any unknown code. The activity is used only to resolve the platform holo
 * colours.
 */
package core;

import android.content.SharedPreferences;
import android.graphics.Color;

import com.pelteria.app.digispeedometer.MainActivity;

/**
 * The main screen's settings, read once from the preferences when the screen resumes.
 */
public final class SpeedometerSettings {

    /** Needle (tachometer) mode; digital when off. */
    public final boolean tachyOn;
    /** Trip parameters panel. */
    public final boolean labelsOn;
    /** Compass wanted. */
    public final boolean headingOn;
    /** Compass sensors present. */
    public final boolean compassAvailable;
    /** Height above sea level. */
    public final boolean slmOn;
    /** Street address banner. */
    public final boolean addressOn;
    /** Satellite count in the satellites text. */
    public final boolean satellitesOn;
    /** Location services beyond speed: the address or the satellite count. */
    public final boolean locationOn;
    /**
     * Unit code from the "unit" preference, 0 when absent. ResetClickListener treats codes 4 and 5
     * as paces.
     */
    public final int unit;
    /**
     * True for orPref 0 (portrait): onResume then applies portraitSet or landscapeSet, which
     * hold the two portrait layouts; false for orPref 1, which takes portraitHudSet or
     * landscapeHudSet.
     */
    public final boolean portraitOn;
    /**
     * The resolved ARGB colour, not the stored code.
     */
    public final int themeColor;

    public SpeedometerSettings(MainActivity activity, SharedPreferences prefs) {
        this.tachyOn = prefs.getBoolean("showTachy", true);
        this.labelsOn = prefs.getBoolean("showParameters", true);
        this.headingOn = prefs.getBoolean("showCompass", true);
        this.compassAvailable = prefs.getBoolean("compassOK", true);
        this.slmOn = prefs.getBoolean("showSLM", true);
        this.addressOn = prefs.getBoolean("showAddress", true);
        this.satellitesOn = prefs.getBoolean("showSatelliteNumber", false);
        // Derived once here, so address off with satellites on still gives true.
        this.locationOn = this.addressOn || this.satellitesOn;
        this.unit = prefs.getInt("unit", 0);
        // Any orPref value other than 0, not only 1, makes this false.
        this.portraitOn = prefs.getInt("orPref", 0) == 0;
        // Codes 0 to 7 in the order of SettingsActivity.COLOR_OPTIONS; 7 is the picked colour.
        switch (prefs.getInt("color", 5)) {
            case 0:
                this.themeColor = activity.getColor(android.R.color.holo_green_light);
                break;
            case 1:
                this.themeColor = activity.getColor(android.R.color.holo_blue_light);
                break;
            case 2:
                this.themeColor = activity.getColor(android.R.color.holo_orange_light);
                break;
            case 3:
                this.themeColor = Color.RED;
                break;
            case 4:
                this.themeColor = Color.GREEN;
                break;
            case 6:
                this.themeColor = Color.YELLOW;
                break;
            case 7:
                // The picked colour is kept under its own key and falls back to red if it was
                // never saved.
                this.themeColor = prefs.getInt("customColor", Color.RED);
                break;
            // Code 5, the default, ends up here along with any unknown code, giving white.
            default:
                this.themeColor = Color.WHITE;
                break;
        }
    }
}
