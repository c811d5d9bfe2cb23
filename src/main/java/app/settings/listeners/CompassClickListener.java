/*
 * Handles two click actions on the settings screen, chosen by the mode fixed at construction. Mode
 * 0 flips the "showCompass" preference and keeps the activity's switch and status text in step
 * with it. Any other mode shows a dialog with the last stored latitude and longitude, converted
 * from radians to degrees.
 */
package app.settings.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.pelteria.app.digispeedometer.R;
import com.pelteria.app.digispeedometer.SettingsActivity;

public final class CompassClickListener implements View.OnClickListener {

    /**
     * 0 selects the toggle; every other value selects the coordinates dialog.
     */
    public final int mode;
    public final SettingsActivity activity;

    public CompassClickListener(SettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                // A missing flag reads as true, so on a fresh install the first tap turns the
                // compass off.
                if (activity.preferences.getBoolean("showCompass", true)) {
                    activity.preferences.edit().putBoolean("showCompass", false).apply();
                    activity.compassSwitch.setChecked(false);
                    activity.compassValue.setText(activity.getResources().getString(R.string.desactivate));
                }
                else {
                    activity.preferences.edit().putBoolean("showCompass", true).apply();
                    activity.compassSwitch.setChecked(true);
                    activity.compassValue.setText(activity.getResources().getString(R.string.activate));
                }
                break;
            default:
                // Built fresh on every click. No dialog is kept, so a second tap opens a second
                // dialog.
                final AlertDialog.Builder coordinatesDialog = new AlertDialog.Builder(activity, R.style.AlertDialogCustom);
                coordinatesDialog.setTitle(activity.getResources().getString(R.string.coordinates));
                // the last position is stored in radians
                final String coordinates = String.format(activity.getResources().getString(R.string.latitude_longitude), activity.preferences.getFloat("lastLatitude", 0) / Math.PI * 180, activity.preferences.getFloat("lastLongitude", 0) / Math.PI * 180);
                // Each stored float is divided by PI and multiplied by 180. For example, a stored
                // latitude of 0.8 becomes about 45.84 degrees, and a missing value shows as 0.
                coordinatesDialog.setMessage(coordinates);
                // A null listener means OK only closes the dialog.
                coordinatesDialog.setPositiveButton(android.R.string.ok, null);
                final AlertDialog coordinatesAlert = coordinatesDialog.create();
                coordinatesAlert.show();
                break;
        }
    }
}
