/*
 * Saves a color chosen in the picker dialog as the int preference "customColorBack" in the
 * settings screen's preferences, which that screen must have loaded first.
 */
package com.pelteria.app.digispeedometer;

import preferences.PrefsIntWriter;

import colorpicker.ColorPickerDialog;

public class CustomColorBackListener implements ColorPickerDialog.OnColorPickedListener {

    public final SettingsActivity activity;

    public CustomColorBackListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onColorPicked(int color) {
        PrefsIntWriter.putInt(activity.preferences, "customColorBack", color);
    }
}
