/*
 * Saves the unit chosen in the units dialog as an index from 0 to 5 in "unit", and sets
 * "hasToRestart" to true for each recognised button. It then shows the matching
 * SettingsActivity.UNIT_OPTIONS entry on the activity's unit label.
 */
package app.settings.listeners;

import android.widget.RadioGroup;

import com.pelteria.app.digispeedometer.R;
import com.pelteria.app.digispeedometer.SettingsActivity;

public final class UnitChangeListener implements RadioGroup.OnCheckedChangeListener {

    public final SettingsActivity activity;

    public UnitChangeListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // The index order ms, kmh, knots, mph, mps, fts must match UNIT_OPTIONS and the check
        // switch in UnitColorClickListener. For example, choosing knots stores 2, and the label
        // then shows UNIT_OPTIONS[2].
        if (checkedId == R.id.ms) {
            activity.preferences.edit().putInt("unit", 0).apply();
            activity.preferences.edit().putBoolean("hasToRestart", true).apply();
        }
        else if (checkedId == R.id.kmh) {
            activity.preferences.edit().putInt("unit", 1).apply();
            activity.preferences.edit().putBoolean("hasToRestart", true).apply();
        }
        else if (checkedId == R.id.knots) {
            activity.preferences.edit().putInt("unit", 2).apply();
            activity.preferences.edit().putBoolean("hasToRestart", true).apply();
        }
        else if (checkedId == R.id.mph) {
            activity.preferences.edit().putInt("unit", 3).apply();
            activity.preferences.edit().putBoolean("hasToRestart", true).apply();
        }
        else if (checkedId == R.id.mps) {
            activity.preferences.edit().putInt("unit", 4).apply();
            activity.preferences.edit().putBoolean("hasToRestart", true).apply();
        }
        else if (checkedId == R.id.fts) {
            activity.preferences.edit().putInt("unit", 5).apply();
            activity.preferences.edit().putBoolean("hasToRestart", true).apply();
        }
        // An unknown id writes nothing and leaves "hasToRestart" unchanged. The label then shows
        // the previous unit, or index 0 if none was stored.
        activity.unitValue.setText(SettingsActivity.UNIT_OPTIONS[activity.preferences.getInt("unit", 0)]);
    }
}
