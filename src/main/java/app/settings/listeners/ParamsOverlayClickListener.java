/*
 * Three click actions, selected by the constructor's mode. Modes 0 and 1 flip the "showParameters"
 * and "showSatelliteNumber" preferences, and keep the matching activity switch and
 * activate/deactivate text in step. Any other mode starts FloatingWidgetService when the app may
 * draw overlays. Otherwise it shows a permission dialog whose OK button runs
 * OverlayPermissionClickListener.
 */
package app.settings.listeners;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.pelteria.app.digispeedometer.FloatingWidgetService;
import com.pelteria.app.digispeedometer.R;
import com.pelteria.app.digispeedometer.SettingsActivity;

public final class ParamsOverlayClickListener implements View.OnClickListener {

    /**
     * 0 toggles parameters, 1 toggles the satellite count, and any other value goes to the overlay
     * branch.
     */
    public final int mode;
    public final SettingsActivity activity;

    public ParamsOverlayClickListener(SettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                // The defaults differ. A missing "showParameters" reads as true, so its first tap
                // turns it off. A missing "showSatelliteNumber" reads as false, so its first tap
                // turns it on.
                if (activity.preferences.getBoolean("showParameters", true)) {
                    activity.preferences.edit().putBoolean("showParameters", false).apply();
                    activity.parametersSwitch.setChecked(false);
                    activity.parametersValue.setText(activity.getResources().getString(R.string.desactivate));
                }
                else {
                    activity.preferences.edit().putBoolean("showParameters", true).apply();
                    activity.parametersSwitch.setChecked(true);
                    activity.parametersValue.setText(activity.getResources().getString(R.string.activate));
                }
                break;
            case 1:
                // The preference, the switch and the text change together in each branch, so after
                // a tap all three show the same state.
                if (activity.preferences.getBoolean("showSatelliteNumber", false)) {
                    activity.preferences.edit().putBoolean("showSatelliteNumber", false).apply();
                    activity.satelliteSwitch.setChecked(false);
                    activity.satelliteValue.setText(activity.getResources().getString(R.string.desactivate));
                }
                else {
                    activity.preferences.edit().putBoolean("showSatelliteNumber", true).apply();
                    activity.satelliteSwitch.setChecked(true);
                    activity.satelliteValue.setText(activity.getResources().getString(R.string.activate));
                }
                break;
            default:
                // On the permission branch this click does not start the service. It only shows
                // the dialog and makes the helper call below.
                if (!Settings.canDrawOverlays(activity)) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogCustom);
                    builder.setTitle(activity.getResources().getString(R.string.autorisation));
                    builder.setMessage(activity.getResources().getString(R.string.message_autorisation));
                    builder.setPositiveButton(activity.getResources().getString(android.R.string.ok), new OverlayPermissionClickListener(activity));
                    final AlertDialog alert = builder.create();
                    alert.show();
                    // Reached only when overlay permission is missing, after the dialog is shown.
                    com.zipoapps.premiumhelper.e_2.a_2.a().g();
                }
                else {
                    activity.startService(new Intent(activity, FloatingWidgetService.class));
                }
                break;
        }
    }
}
