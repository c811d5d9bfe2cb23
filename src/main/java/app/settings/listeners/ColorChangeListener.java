/*
 * Stores the colour picked in a radio group as an index from 0 to 7 under the "color" preference,
 * then refreshes the activity's colour label from SettingsActivity.COLOR_OPTIONS.
 * UnitColorClickListener mode 1 checks the stored button first and only then attaches this
 * listener, so opening the dialog does not write a value.
 */
package app.settings.listeners;

import android.graphics.Color;
import android.widget.RadioGroup;

import com.pelteria.app.digispeedometer.R;
import com.pelteria.app.digispeedometer.SettingsActivity;
import com.pelteria.app.digispeedometer.CustomColorListener;

import colorpicker.ColorPickerDialog;

public final class ColorChangeListener implements RadioGroup.OnCheckedChangeListener {

    public final SettingsActivity activity;

    public ColorChangeListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each radio id maps to a fixed index. The order must match
        // SettingsActivity.COLOR_OPTIONS, because the label lookup at the end reads that array by
        // the stored index.
        if (checkedId == R.id.holo_green_light) {
            activity.preferences.edit().putInt("color", 0).apply();
        } else if (checkedId == R.id.holo_blue) {
            activity.preferences.edit().putInt("color", 1).apply();
        } else if (checkedId == R.id.orange) {
            activity.preferences.edit().putInt("color", 2).apply();
        } else if (checkedId == R.id.red) {
            activity.preferences.edit().putInt("color", 3).apply();
        } else if (checkedId == R.id.green) {
            activity.preferences.edit().putInt("color", 4).apply();
        } else if (checkedId == R.id.white) {
            activity.preferences.edit().putInt("color", 5).apply();
        } else if (checkedId == R.id.yellow) {
            activity.preferences.edit().putInt("color", 6).apply();
        } else if (checkedId == R.id.choose_color) {
            // Index 7 is saved before the picker opens, so the label shows the custom option even
            // if the picker is closed without a choice. The picker starts from the stored
            // "customColor", or Color.RED when none is stored, and is given a CustomColorListener.
            activity.preferences.edit().putInt("color", 7).apply();
            final ColorPickerDialog customDialog = new ColorPickerDialog(activity, activity.preferences.getInt("customColor", Color.RED), new CustomColorListener(activity));
            customDialog.dialog.show();
        }
        // Runs for every id. For an id that matches no branch, nothing is written and the label
        // shows the earlier index; a missing key reads as 5.
        activity.colorValue.setText(SettingsActivity.COLOR_OPTIONS[activity.preferences.getInt("color", 5)]);
    }
}
