/*
 * Saves a color chosen in the picker dialog as the int preference "customColor" in the settings
 * screen's preferences, which must already be loaded.
 */
package com.pelteria.app.digispeedometer;

import preferences.PrefsIntWriter;

import colorpicker.ColorPickerDialog;

public class CustomColorListener implements ColorPickerDialog.OnColorPickedListener {

    public final SettingsActivity activity;

    public CustomColorListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onColorPicked(int color) {
        PrefsIntWriter.putInt(activity.preferences, "customColor", color);
    }
}
