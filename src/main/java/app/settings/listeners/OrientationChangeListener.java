/*
 * Saves the orientation radio choice as "orPref", 0 for the portrait button and 1 for the
 * landscape one. Then it shows the matching SettingsActivity.OR_PREF_OPTIONS entry on the
 * activity's orientation label.
 */
package app.settings.listeners;

import android.widget.RadioGroup;

import com.pelteria.app.digispeedometer.R;
import com.pelteria.app.digispeedometer.SettingsActivity;

public final class OrientationChangeListener implements RadioGroup.OnCheckedChangeListener {

    public final SettingsActivity activity;

    public OrientationChangeListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {

        if (checkedId == R.id.isPortrait) {
            activity.preferences.edit().putInt("orPref", 0).apply();
        }
        else if (checkedId == R.id.isLandscape) {
            activity.preferences.edit().putInt("orPref", 1).apply();
        }
        // For an id that matches neither button, the stored value stays as it is, and a missing
        // key reads as 0.
        activity.orientationValue.setText(SettingsActivity.OR_PREF_OPTIONS[activity.preferences.getInt("orPref", 0)]);
    }
}
