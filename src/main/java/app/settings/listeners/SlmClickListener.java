/*
 * Handles two click actions chosen by the mode given at construction. Mode 0 toggles the "showSLM"
 * preference, which defaults to true so the first tap turns it off, and updates the activity's
 * switch and status text to match. Any other mode shows an information dialog built from the
 * slm_title and slm_dialog strings, with one OK button.
 */
package app.settings.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.pelteria.app.digispeedometer.R;
import com.pelteria.app.digispeedometer.SettingsActivity;

public final class SlmClickListener implements View.OnClickListener {

    public final int mode;
    public final SettingsActivity activity;

    public SlmClickListener(SettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                // All three are written in the same branch, so after a tap the switch, the label
                // and the stored value agree.
                if (activity.preferences.getBoolean("showSLM", true)) {
                    activity.preferences.edit().putBoolean("showSLM", false).apply();
                    activity.slmSwitch.setChecked(false);
                    activity.slmValue.setText(activity.getResources().getString(R.string.desactivate));
                }
                else {
                    activity.preferences.edit().putBoolean("showSLM", true).apply();
                    activity.slmSwitch.setChecked(true);
                    activity.slmValue.setText(activity.getResources().getString(R.string.activate));
                }
                break;
            default:
                final AlertDialog.Builder slmDialog = new AlertDialog.Builder(activity, R.style.AlertDialogCustom);
                slmDialog.setTitle(activity.getResources().getString(R.string.slm_title));
                slmDialog.setMessage(activity.getResources().getString(R.string.slm_dialog));
                // A null listener means OK only closes the dialog.
                slmDialog.setPositiveButton(android.R.string.ok, null);
                final AlertDialog slmAlert = slmDialog.create();
                slmAlert.show();
                break;
        }
    }
}
